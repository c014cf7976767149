/*
 * Turns alarm broadcasts into local notifications, choosing what to do from the intent action, and
 * does nothing while no uid is stored in preferences. Treatment reminders look up a Things row
 * through ORMLite and open a treatment screen directly. Every other reminder goes through
 * showNotification, which records it in NotificationCache, sends the tap to HomeActivity or
 * LoadingActivity, picks a sound and posts under an id derived from a key. Connectivity and
 * quick-boot broadcasts start RestartAlarmService instead of notifying. The DYM_TREATMENT and
 * DYM_TASK branches skip tasks that AlarmChecker reports as already triggered for today's date.
 */
package com.telvenor.ylyh.base.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.activity.HomeActivity;
import com.telvenor.ylyh.base.activity.LoadingActivity;
import com.telvenor.ylyh.base.activity.TreatmentActivity;
import com.telvenor.ylyh.base.activity.TreatmentPlayActivity;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.cache.NotificationCache;
import com.telvenor.ylyh.base.cache.ThingsCache;
import com.telvenor.ylyh.base.datamodel.MyTreatment;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.service.RestartAlarmService;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.ThingsLoader;
import com.telvenor.ylyh.base.util.AlarmChecker;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地通知
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtil.getTag(AlarmReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        YlyhApplication ylyhApplication = YlyhApplication.getInstance();
        // Today's formatted date is appended to most notification keys, so a repeat of the same
        // action on one day passes the same key and replaces the earlier notification, while the
        // next day gets a new key.
        String date = AppConstants.DATE_FORMAT.format(new Date());
        // Without a stored uid every action is ignored, including the connectivity and quick-boot
        // ones that restart alarms.
        if (TextUtils.isEmpty(ylyhApplication.preferences.getUid())) {
            return;
        }
        String action = intent.getAction();

        if ("DYM_EIGHT_HALF_ALARM".equals(action)) {
            showDefaultNotification(context, context.getString(R.string.eightclockalarm), action, action + date);
        } else if ("DYM_TREATMENT".equals(action)) {//提醒调理任务
            // The task id travels as the scheme-specific part of the intent's data URI, so the
            // alarm intent must carry a data URI.
            String taskID = intent.getData().getSchemeSpecificPart();
            boolean isTodayAlarmTriggered = AlarmChecker.isAlarmTriggered(ylyhApplication, taskID, AppConstants.DATE_FORMAT.format(new Date()));
            // An already-triggered or empty task id falls through without notifying.
            if (isTodayAlarmTriggered || TextUtils.isEmpty(taskID)) {
                //已经提醒过啦
            } else {
                try {
                    QueryBuilder<Things, String> builder = ylyhApplication.dbHelper.getThingsDao().queryBuilder();
                    // Only the first row whose task_id matches is used; no matching row means no
                    // notification.
                    builder.where().eq("task_id", taskID);
                    Things things = builder.queryForFirst();
                    if (things != null) {
                        String contentString = ThingsCache.getInstance().buildThingsText(things, context);
                        // Runs whenever a matching row exists, before the notification is built.
                        AlarmScheduler.scheduleTomorrowReminders(context);
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getResources().getText(R.string.app_name))
                                .setContentText(contentString);
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.setBigContentTitle(context.getResources().getText(R.string.app_name));
                        bigTextStyle.bigText(contentString);
                        builder1.setStyle(bigTextStyle);
                        Intent intent1 = new Intent(Intent.ACTION_MAIN);
                        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Treatment rows open TreatmentPlayActivity with the type id; any other
                        // type opens TreatmentActivity with the whole row, which putExtra accepts
                        // only because Things is Serializable or Parcelable.
                        if (things.type.equals("treatment")) {
                            intent1.setClass(context, TreatmentPlayActivity.class);
                            intent1.putExtra("treatmentID", things.type_id);

                        } else {
                            intent1.setClass(context, TreatmentActivity.class);
                            intent1.putExtra("things", things);
                        }
                        intent1.putExtra("notification", true);
                        // NEW_TASK is required to start an activity from a receiver's context;
                        // CLEAR_TOP brings an existing instance forward and drops the activities
                        // above it.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The request code comes from type_id, and FLAG_UPDATE_CURRENT overwrites
                        // the extras of a matching PendingIntent, so a tap opens with the extras
                        // of the latest notification for that type id.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, DeviceUtil.toNotificationId(things.type_id), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder1.setContentIntent(pendingIntent);
                        Notification notification = builder1.build();
                        notification.sound = Uri.parse("android.resource://com.telvenor.ylyh.base/" + R.raw.dingding);
                        // Assigned rather than combined, so auto-cancel is the only flag and the
                        // notification disappears once tapped.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // The notification id follows type_id, so a second reminder for the same
                        // type id replaces the first; an empty type_id falls back to id 0.
                        nm.notify(!TextUtils.isEmpty(things.type_id) ? DeviceUtil.toNotificationId(things.type_id) : 0, notification);
                    }
                } catch (SQLException e) {
                    // 查询失败时不发通知
                }
            }
        } else if ("DYM_TASK".equals(action)) {//提醒定制方案
            String taskID = intent.getData().getSchemeSpecificPart();
            // Rescheduling happens before the already-triggered check, so it runs on every
            // DYM_TASK broadcast, repeats included.
            AlarmScheduler.rescheduleAlarms(context, ylyhApplication);
            AlarmScheduler.scheduleTomorrowReminders(context);
            boolean isTodayAlarmTriggered = AlarmChecker.isAlarmTriggered(ylyhApplication, taskID, AppConstants.DATE_FORMAT.format(new Date()));
            if (isTodayAlarmTriggered) {
                //已经提醒过啦
            } else {
                Things things = ThingsLoader.loadThings(taskID, "customtask");
                // A task without a title or type is dropped; the key is type_id rather than action
                // plus date, so its id stays the same from day to day.
                if (things != null && !TextUtils.isEmpty(things.title) && !TextUtils.isEmpty(things.type)) {
                    showDefaultNotification(context, things.title, action, things.type_id);
                }
            }
        } else if ("DYM_WARNING".equals(action)) {
            String data = intent.getData().getSchemeSpecificPart();
            String notificationString = "";
            // 提示音类型，见 showNotification
            int s = 3;
            if (data.equals("3")) {
                notificationString = context.getString(R.string.warning3);
            } else {
                s = 10;
            }
            if (data.equals("1")) {
                notificationString = context.getString(R.string.warning1);
                s = 1;
            }

            if (data.equals("0")) {
                notificationString = context.getString(R.string.warning0);
                s = 0;
            }
            if (data.equals("8")) {
                notificationString = context.getString(R.string.warning8);
            }
            if (data.equals("15")) {
                notificationString = context.getString(R.string.warning15);
            }
            // Unknown codes leave the text empty and nothing is shown; every warning shares the
            // key "warn", so a new warning replaces the previous one.
            if (!TextUtils.isEmpty(notificationString)) {
                showNotification(context, notificationString, action, "warn", s);
            }

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            //当连接网络时会接受到这个..
            Intent startServiceIntent = new Intent(context, RestartAlarmService.class);
            // Connectivity and quick-boot broadcasts only restart the alarm service; no
            // notification is posted.
            context.startService(startServiceIntent);
        } else if ("DYM_WARNING_PERIOD".equals(action)) {
            // A missing extra defaults to 5, which matches no case in the switch below, so the
            // text stays empty and nothing is shown.
            int period = intent.getIntExtra("period", 5);
            List<MyTreatment> validTreatments = new ArrayList<>();
            // A failed query leaves the empty list assigned above, which skips the whole
            // notification.
            try {
                // Selects treatments marked valid (isValid 1) whose methodYMCycle equals the
                // period.
                validTreatments = ylyhApplication.dbHelper.getMyTreatmentDao().queryBuilder().where().eq("methodYMCycle", period).and().eq("isValid", 1).query();
            } catch (Exception e) {
                // 查询失败时不提醒
            }
            if (validTreatments != null && validTreatments.size() > 0) {
                List<String> methodName = new ArrayList<>();
                List<String> feelings = new ArrayList<>();
                // Blank names and feelings are skipped rather than joined as empty entries; for
                // example, rows (A, "warm") and (B, "") give names "A、B" and feelings "warm".
                for (MyTreatment treatment : validTreatments) {
                    String name = treatment.methodName;
                    String feeling = treatment.feeling;
                    if (!TextUtils.isEmpty(name)) {
                        methodName.add(name);
                    }
                    if (!TextUtils.isEmpty(feeling)) {
                        feelings.add(feeling);
                    }
                }
                String notificationString = "";
                // Periods 0 to 3 each pass their own phase label as the first format argument; the
                // names joined with "、" and the feelings joined with "," fill the rest.
                switch (period) {
                    case 0:
                        notificationString = context.getString(R.string.notificationperiodcontent, "行经期", DeviceUtil.join(methodName, "、"), DeviceUtil.join(feelings, ","));
                        break;
                    case 1:
                        notificationString = context.getString(R.string.notificationperiodcontent, "经后期", DeviceUtil.join(methodName, "、"), DeviceUtil.join(feelings, ","));
                        break;
                    case 2:
                        notificationString = context.getString(R.string.notificationperiodcontent, "排卵期", DeviceUtil.join(methodName, "、"), DeviceUtil.join(feelings, ","));
                        break;
                    case 3:
                        notificationString = context.getString(R.string.notificationperiodcontent, "经前期", DeviceUtil.join(methodName, "、"), DeviceUtil.join(feelings, ","));
                        break;
                }
                if (!TextUtils.isEmpty(notificationString)) {
                    // The key is fixed, so each period reminder replaces the previous one rather
                    // than adding one per day.
                    showDefaultNotification(context, notificationString, action, "notificationperiod");
                }
            }
        } else if ("DYM_WARNING_YMTEST".equals(action)) {
            showDefaultNotification(context, context.getString(R.string.waringymtest), action, action + date);
        } else if ("DYM_REQUEST_PREGNENT".equals(action)) {
            // The notification is posted only when isNotInCache returns true for this action with
            // an empty second argument.
            boolean isClosed = AlarmScheduler.isNotInCache("DYM_REQUEST_PREGNENT", "");
            if (isClosed) {
                showDefaultNotification(context, context.getString(R.string.prepareregnent), action, action + date);
            }
        } else if ("DYM_EVALUTE_METHOD".equals(action)) {//疗效评价
            showDefaultNotification(context, context.getString(R.string.evaluatewaning), action, action + date);
        } else if ("DYM_FEEDBACK_NOTIFICATION".equals(action)) {
            showDefaultNotification(context, context.getString(R.string.requestfeedback), action, action + date);
        } else if ("DYM_SEED_NOTIFICATION".equals(action)
                || "DYM_OVULATIAON_NOTIFICATION".equals(action)
                || TextUtils.equals("DYM_AFTER_OVULATION_NOTIFICATION", action)) {
            // Three actions share one message and branch, but each keeps its own key because the
            // action is part of it.
            showDefaultNotification(context, context.getString(R.string.recivernewnotification), action, action + date);
        }
    }

    /**
     * Records the entry in NotificationCache before posting, then builds a big-text notification
     * whose tap target, extras, sound and id all follow from the arguments; s chooses the sound: 0
     * or 1 plays hello, 3 plays dingdong, anything else plays dingding.
     */
    private static void showNotification(Context context, String notificationString, String intentAction, String key, int s) {
        NotificationCache.getInstance().addNotification(key, intentAction, notificationString, context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getResources().getText(R.string.app_name))
                .setContentText(notificationString);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(context.getResources().getText(R.string.app_name));
        bigTextStyle.setBigContentTitle(context.getResources().getText(R.string.app_name));
        bigTextStyle.bigText(notificationString);
        builder.setStyle(bigTextStyle);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("notification", true);
        // HomeActivity.isVisible is a static flag read when the notification is posted; when it is
        // false the tap goes through LoadingActivity instead.
        if (HomeActivity.isVisible) {
            intent.setClass(context, HomeActivity.class);
        } else {
            intent.setClass(context, LoadingActivity.class);
        }
        // Only DYM_TASK taps carry startMethod.
        if (TextUtils.equals(intentAction, "DYM_TASK")) {
            intent.putExtra("startMethod", true);
        }
        // These actions add startNotification; DYM_AFTER_OVULATION_NOTIFICATION,
        // DYM_EIGHT_HALF_ALARM, DYM_WARNING_PERIOD and DYM_WARNING are not listed and open without
        // it.
        if ("DYM_EVALUTE_METHOD".equals(intentAction) ||
                "DYM_REQUEST_PREGNENT".equals(intentAction) ||
                "DYM_WARNING_YMTEST".equals(intentAction) ||
                "DYM_FEEDBACK_NOTIFICATION".equals(intentAction) ||
                "DYM_SEED_NOTIFICATION".equals(intentAction) ||
                "DYM_OVULATIAON_NOTIFICATION".equals(intentAction)) {
            intent.putExtra("startNotification", true);
            try {
                // When the home screen is showing, it is also told by broadcast to refresh its
                // notification list; a failure to send is swallowed, so the notification is still
                // posted.
                if (HomeActivity.isVisible) {
                    Intent broadIntent = new Intent("com.telvenor.ylyh.base.update");
                    broadIntent.putExtra("refreshNotification", true);
                    context.sendBroadcast(broadIntent);
                }
            } catch (Exception e) {
                // 广播失败不影响通知
            }

        }
        // PendingIntents are matched by request code and target intent, ignoring extras, so
        // notifications from the same action that open the same activity share one, and
        // FLAG_UPDATE_CURRENT gives them all the newest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, DeviceUtil.toNotificationId(intentAction), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        switch (s) {
            case 0:
            case 1:
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.hello);
                break;
            case 3:
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dingdong);
                break;
            default:
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dingding);
                break;
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The notification id comes from the key, not the action, so equal keys replace each other
        // while different keys stack.
        int intentID = DeviceUtil.toNotificationId(key);
        nm.notify(intentID, notification);

    }

    /**
     * Posts with s at 10, which falls to the default case and plays dingding.
     */
    private static void showDefaultNotification(Context context, String notificationString, String intentAction, String key) {
        showNotification(context, notificationString, intentAction, key, 10);
    }
}
