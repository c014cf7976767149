/*
 * Tests reminders from scheduling to tap. A boot broadcast starts RestartAlarmService, which is
 * run by hand, and the shadow AlarmManager's alarms are then matched by action and data and
 * checked against fixed times. Firing an alarm's PendingIntent reaches AlarmReceiver, whose
 * notification text, sound and tap target are read back through the shadow NotificationManager.
 * Both setUp and tearDown touch shared static state: the app singletons are reset before each
 * test, and HomeActivity.isVisible and the database are reset after it.
 */
package com.telvenor.ylyh.base.receiver;

import com.telvenor.ylyh.base.activity.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telvenor.ylyh.base.AppSingletons;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.activity.HomeActivity;
import com.telvenor.ylyh.base.activity.LoadingActivity;
import com.telvenor.ylyh.base.activity.TreatmentActivity;
import com.telvenor.ylyh.base.activity.TreatmentPlayActivity;
import com.telvenor.ylyh.base.cache.NotificationCache;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.service.RestartAlarmService;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.ThingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/**
 * The reminders. A boot starts RestartAlarmService, which sets the user's alarms; each
 * alarm becomes AlarmReceiver's notification, kept in NotificationCache, whose tap opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmsTest {
    private YlyhApplication app;

    @Before
    public void setUp() throws Exception {
        app = YlyhApplication.getInstance();
        // Runs before each test, so singletons such as NotificationCache start from their reset
        // state rather than from an earlier test's.
        AppSingletons.reset();
    }

    @After
    public void closeDatabase() {
        // isVisible is static, so it is put back to false or later tests would see home as on
        // screen.
        HomeActivity.isVisible = false;
        app.dbHelper.close();
    }

    @Test
    public void bootSetsTheUsersAlarmsWhoseNotificationOpensTheApp() throws Exception {
        // Per the timings below, the argument 3 starts the user's 28-day cycle 3 days ago.
        Screens.trialUser(3);
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        idle();
        // Only the first started service is checked, and it must be RestartAlarmService.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(RestartAlarmService.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildIntentService(RestartAlarmService.class, restart).create().handleIntent();

        // The daily alarm is matched by action alone and must repeat every day.
        ScheduledAlarm daily = alarm("DYM_EIGHT_HALF_ALARM", null);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        // 28-day cycle begun 3 days ago: the period is due in 25 days, so warning "1" comes in 24
        assertEquals(at(24), alarm("DYM_WARNING", "1").triggerAtTime);
        // ovulation on cycle day 15, its phase from day 10
        assertEquals(at(6), alarm("DYM_OVULATIAON_NOTIFICATION", null).triggerAtTime);
        // Today is cycle day 4 (the cycle began 3 days ago), so ovulation on day 15 is 11 days
        // away. The after-ovulation alarm on day 16 is therefore 12 days away, while the phase
        // from day 10 starts in 6.
        assertEquals(at(12), alarm("DYM_AFTER_OVULATION_NOTIFICATION", null).triggerAtTime);
        // The evaluation alarm falls on the day the period is due: day 29, 25 days from now.
        assertEquals(at(25), alarm("DYM_EVALUTE_METHOD", null).triggerAtTime);

        // Sending the saved PendingIntent delivers the alarm intent just as AlarmManager would.
        alarm("DYM_OVULATIAON_NOTIFICATION", null).operation.send();
        idle();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.recivernewnotification), shadowOf(notification).getContentText());
        // The ordinary notice plays raw dingding, while the period warning below plays raw hello.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.dingding), notification.sound);
        // The cache is looked up by the alarm's action and an empty key.
        assertTrue(NotificationCache.getInstance().findNotification("DYM_OVULATIAON_NOTIFICATION", "").content
                .contains("最佳受孕期"));

        // Home is not visible here, so the tap opens LoadingActivity. The warning test below sets
        // home visible and gets HomeActivity instead.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notification", false) && tap.getBooleanExtra("startNotification", false));
    }

    @Test
    public void nothingHappensWithoutAStoredUser() {
        // No trialUser was called, so neither the boot nor a direct alarm broadcast may start a
        // service or post a notice.
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        app.sendBroadcast(new Intent("DYM_EIGHT_HALF_ALARM"));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf(notifications()).size());
    }

    /**
     * A treatment's reminder opens the player, another method's its detail screen; a second alarm
     * of the day stays silent, and a task still due today keeps today's alarm.
     */
    @Test
    public void treatmentRemindersOpenTheirScreenOnceADay() throws Exception {
        Screens.trialUser(3);
        Calendar now = Calendar.getInstance();
        // The treatment is due now and the pianfang 30 minutes later, so both fall on today.
        add("treatment", "t001", now);
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.MINUTE, 30);
        add("pianfang", "p001", later);
        // The alarms are set directly here rather than through a boot.
        AlarmScheduler.rescheduleAlarms(app, app);
        // Stored so the check after t001 fires can show that p001's alarm kept the same trigger
        // time.
        long laterAlarm = alarm("DYM_TREATMENT", "p001").triggerAtTime;

        app.sendBroadcast(treatment("t001"));
        idle();
        // getSavedIntent reads the activity intent wrapped in the notice's contentIntent without
        // launching it.
        Intent play = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(TreatmentPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("t001", play.getStringExtra("treatmentID"));
        assertTrue(play.getBooleanExtra("notification", false));
        assertEquals(laterAlarm, alarm("DYM_TREATMENT", "p001").triggerAtTime);

        // Clearing the posted notices makes the next count reflect only the second t001 broadcast.
        notifications().cancelAll();
        app.sendBroadcast(treatment("t001"));
        idle();
        assertEquals(0, shadowOf(notifications()).size());

        app.sendBroadcast(treatment("p001"));
        idle();
        Intent detail = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(TreatmentActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole Things as a Serializable extra, not just its id.
        assertEquals("p001", ((Things) detail.getSerializableExtra("things")).type_id);
    }

    /** A period warning plays its own sound; with home on screen the tap goes to home. */
    @Test
    public void warningSoundsAndTapToHomeWhenVisible() {
        Screens.trialUser(3);
        HomeActivity.isVisible = true;
        // The data "warning:1" has the scheme-specific part "1", which selects the warning1 text.
        app.sendBroadcast(new Intent("DYM_WARNING", Uri.fromParts("warning", "1", null))
                .setClassName(app, AlarmReceiver.class.getName()));
        idle();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.warning1), shadowOf(notification).getContentText());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.hello), notification.sound);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
    }


    /**
     * Lists periods "0" to "3" as available and takes doTime as unpadded "H:M" from time; 9:05
     * becomes "9:5".
     */
    private static void add(String type, String id, Calendar time) {
        ThingsExtend things = new ThingsExtend();
        things.type = type;
        things.type_id = id;
        things.title = id;
        things.availablePeriods = new String[] { "0", "1", "2", "3" };
        things.doTime = time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE);
        things.is_remind = true;
        ThingsManager.getInstance();
        ThingsManager.addThings(things);
    }

    private Intent treatment(String id) {
        // Builds "task:<id>" as data, which alarm() matches through its scheme-specific part, and
        // addresses AlarmReceiver explicitly.
        return new Intent("DYM_TREATMENT", Uri.fromParts("task", id, null)).setClassName(app, AlarmReceiver.class.getName());
    }

    /** 20:30 in days days. */
    private static long at(int days) {
        // Moves today's date by days first, then fixes the time at 20:30:00.000. For example,
        // at(24) is 20:30 exactly 24 days ahead.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        day.set(Calendar.HOUR_OF_DAY, 20);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this action and, when data is not
     * null, this scheme-specific part. A null data matches any alarm with the action. If nothing
     * matches it throws AssertionError, so a missing alarm fails the test rather than causing a
     * NullPointerException.
     */
    private ScheduledAlarm alarm(String action, String data) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())
                    && (data == null || data.equals(intent.getData().getSchemeSpecificPart()))) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + action + " " + data);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle() {
        // Delivers all queued broadcasts and posted work on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
