/*
 * Tests TreatmentActivity and the screens it opens, against the test backend and the local
 * database. addMethod seeds a method through ThingsManager and reads back the stored Things row,
 * which becomes the screen's intent extra. The first test opens the screen as the reminder would,
 * finishes the method, and writes and shares a feeling. It then reopens the screen in browse mode
 * and moves the reminder from MethodSettingsActivity, checking the stored time and the alarms
 * Robolectric recorded. The second test posts comments straight to the backend to check paging and
 * voting. texts flattens a view tree to text so waits can search what is shown.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.dialog.AlarmAction;
import com.telvenor.ylyh.base.dialog.FinishMethodDialog;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.telvenor.ylyh.base.widget.wheel.WheelView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A method's detail: the reminder opens it with its details fetched and its comments; it is
 * finished, a feeling is posted and shared; its reminder is set to another time.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodDetailTest {
    /**
     * A fresh backend per test through the JUnit rule; get and post reach it at its base URL.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        // Closes the application's shared database helper after each test.
        YlyhApplication.getInstance().dbHelper.close();
    }

    /** Adds a method to the user's plan as the store list does, reminded at 21:05. */
    static Things addMethod(String type, String typeId, String title) throws Exception {
        // Reminder hour 21 and minute 05, so the method starts at 21:05 and its alarm reads 21:5
        // in the format the first test builds.
        ThingsExtend method = new ThingsExtend();
        method.type = type;
        method.type_id = typeId;
        method.title = title;
        method.availablePeriods = new String[] {"0", "1", "2", "3"};
        method.hour = "21";
        method.minute = "05";
        method.is_remind = true;
        ThingsManager.getInstance().addThings(method);
        // The saved row is read back by the task_id column, which holds typeId; with a repeated
        // typeId the first stored row would be returned.
        return YlyhApplication.getInstance().dbHelper.getThingsDao().queryForEq("task_id", typeId).get(0);
    }

    @Test
    public void theReminderOpensTheMethodToFinishShareAndSetItsTime() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        // The trial session must exist before addMethod writes anything.
        Screens.trialSession();
        Things method = addMethod("pianfang", "p001", "红糖姜枣茶");

        // the reminder's tap, as AlarmReceiver builds it for a method that is not a "treatment"
        Intent reminder = new Intent(app, TreatmentActivity.class).putExtra("things", method).putExtra("notification", true);
        // The extra "notification" marks the reminder's tap; the details load after setup, so the
        // content is polled for.
        TreatmentActivity detail = Robolectric.buildActivity(TreatmentActivity.class, reminder).setup().get();
        Screens.waitFor(() -> texts(detail.findViewById(R.id.method_content)).contains("红糖20克，生姜3片，红枣5枚"));
        // The fetched details are kept locally under p001.
        assertNotNull(app.dbHelper.getPianFangDao().queryForId("p001"));

        detail.findViewById(R.id.btn_finish).performClick();
        // The finish click writes its record straight away, so it is read without waiting; get(0)
        // takes the only record.
        MyTreatmentRecord record = app.dbHelper.getMyTreatmentRecordDao().queryForAll().get(0);
        assertEquals("p001", record.treatmentID);
        Screens.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag(FinishMethodDialog.TAG) != null);
        FinishMethodDialog finished = (FinishMethodDialog) detail.getSupportFragmentManager().findFragmentByTag(FinishMethodDialog.TAG);
        // Sharing from the finish dialog starts WriteFeelActivity, which is built from that
        // started intent.
        finished.getView().findViewById(R.id.button_share).performClick();

        WriteFeelActivity feel = Robolectric.buildActivity(WriteFeelActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) feel.findViewById(R.id.feelcontent)).setText("喝了一周，手脚暖和多了");
        // The WeChat friend switch is turned on before OK, so the post also sends to WeChat, and
        // the last sent message carries the feeling as its description.
        feel.findViewById(R.id.sharewechatfriend).performClick();
        feel.findViewById(R.id.btn_ok).performClick();
        Screens.waitFor(feel::isFinishing);
        assertEquals("喝了一周，手脚暖和多了", WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1).message.description);

        // from my methods the feeling is among its comments, and its reminder opens
        Intent browse = new Intent(app, TreatmentActivity.class).putExtra("things", method).putExtra("scanTreatment", true);
        // "scanTreatment" instead of "notification" opens the screen for browsing, and the posted
        // feeling must appear among its comments.
        TreatmentActivity again = Robolectric.buildActivity(TreatmentActivity.class, browse).setup().get();
        Screens.waitFor(() -> texts(again.findViewById(R.id.trends_content)).contains("喝了一周，手脚暖和多了"));
        // The right header button starts MethodSettingsActivity.
        again.findViewById(R.id.header_btn_right).performClick();
        MethodSettingsActivity settings = Robolectric.buildActivity(MethodSettingsActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.changedotimelayout).performClick();
        // Changing the time shows the AlarmAction picker, which is polled for by its tag.
        Screens.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(AlarmAction.ACTION_TAG) != null);
        View picker = settings.getSupportFragmentManager().findFragmentByTag(AlarmAction.ACTION_TAG).getView();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(5);
        // The hour wheel was set to item 7 and the minute wheel to item 5 before OK; leaving by
        // the left header button is followed by the stored time check.
        picker.findViewById(R.id.btn_ok).performClick();
        settings.findViewById(R.id.header_btn_left).performClick();

        // doTime keeps the hour unpadded and the minute at two digits, so the new time reads 7:05.
        assertEquals("7:05", app.dbHelper.getThingsDao().queryForId(method.id).doTime);
        List<String> alarms = new ArrayList<>();
        // Each scheduled alarm becomes its PendingIntent's data string plus the trigger hour and
        // minute as plain ints, so 7:05 is written "7:5".
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getDataString() + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        // The method's alarm moved: a task:p001 alarm at 7:5 exists and none is left at 21:5; the
        // collected list is the failure message.
        assertTrue(alarms.toString(), alarms.contains("task:p001 7:5") && !alarms.contains("task:p001 21:5"));
    }

    /** The next page comes with "more"; a vote and its withdrawal reach the server, the label follows. */
    @Test
    public void commentsPageOnAndAreVoted() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        // The trial session gives the access token that the posts send.
        Screens.trialSession();
        Things method = addMethod("yaoshan", "y002", "黑豆乌鸡汤");
        // Eleven comments, c1 to c11, are posted straight to the backend, enough that the oldest,
        // c1, is left for a later page.
        for (int i = 1; i <= 11; i++) {
            post("treatment_id=y002&ctype=3&content=c" + i + "&accesstoken=" + app.preferences.getAccessToken());
        }
        Intent browse = new Intent(app, TreatmentActivity.class).putExtra("things", method).putExtra("scanTreatment", true);
        TreatmentActivity detail = Robolectric.buildActivity(TreatmentActivity.class, browse).setup().get();
        Screens.waitFor(() -> texts(detail.findViewById(R.id.trends_content)).contains("c11"));
        // The search is for "c1" plus a newline, because a plain "c1" would also match c10 and
        // c11.
        assertFalse(texts(detail.findViewById(R.id.trends_content)).contains("c1\n"));
        // "more" loads the next page into the same list.
        detail.findViewById(R.id.loadmoreButton).performClick();
        Screens.waitFor(() -> texts(detail.findViewById(R.id.trends_content)).contains("c1\n"));

        detail.findViewById(R.id.vote_button).performClick();
        // The label changes at once on the click, while the server's count is polled for.
        assertEquals("1人已赞", ((TextView) detail.findViewById(R.id.vote_count)).getText().toString());
        Screens.waitFor(() -> get("/dym/comment/list?treatment_id=y002&ctype=3").contains("\"voteCount\":1"));
        // A second click withdraws the vote; the test waits until the server's list no longer
        // shows a count of 1.
        detail.findViewById(R.id.vote_button).performClick();
        Screens.waitFor(() -> !get("/dym/comment/list?treatment_id=y002&ctype=3").contains("\"voteCount\":1"));
    }

    private String get(String path) {
        // The "\\A" delimiter makes next() return the whole response body; any failure is rethrown
        // unchecked, so callers need not declare it.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(backend.server.baseUrl() + path).openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void post(String form) throws Exception {
        // A url-encoded form goes to the comment endpoint; setDoOutput makes the connection send
        // the body as a POST.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(backend.server.baseUrl() + "/dym/comment/post").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the response sends the request and waits for the reply; an error status makes
        // getInputStream throw.
        http.getInputStream().close();
    }

    /**
     * Depth-first walk: each TextView adds its text and a newline, and then each child's text
     * follows in order; any other view adds nothing.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
