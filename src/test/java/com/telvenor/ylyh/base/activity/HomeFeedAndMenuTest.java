/*
 * Tests HomeActivity for a signed-in trial user set up in the before step. It covers the feed rows
 * and the yiji screen with sharing, the notification counter and list, each side-menu row with its
 * target screen, the privacy-code and shortcut dialogs, and the launch extras that send home
 * elsewhere at start. start builds home from a given intent, and row finds a feed row by its text.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.FeedCache;
import com.telvenor.ylyh.base.cache.NotificationCache;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.dialog.SettingPrivacyCodeFragment;
import com.telvenor.ylyh.base.dialog.ShareDialog;
import com.telvenor.ylyh.base.dialog.ShortcutAlertFragment;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.ThingsManager;

import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's feed and notifications, and the screens and settings that home opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedAndMenuTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set in the before step and used again by the after step to close its database.
     */
    YlyhApplication app;

    @Before
    public void user() throws Exception {
        app = YlyhApplication.getInstance();
        Screens.onDevice();
        User user = Screens.trialUser(2);
        user.suid = "u42";
        // The user is saved and the uid stored before any test builds home, which reads them when
        // created.
        app.saveUser();
        app.preferences.setUid("u42");
    }

    @After
    public void closeDatabase() {
        app.dbHelper.close();
    }

    @Test
    public void aDoAndDontFeedOpensYijiWhoseEntryIsShared() {
        // One yiji feed with two entries: a 宜 entry and a 忌 entry.
        FeedCache.getInstance().saveFeeds("{\"feeds\":[{\"id\":\"7\",\"type\":\"yiji\",\"text\":\"今日宜忌\","
                + "\"created_at\":\"2026-01-01 08:00:00\",\"detail_info\":{\"yijis\":["
                + "{\"yiji\":1,\"title\":\"宜\",\"content\":\"早睡早起\"},{\"yiji\":2,\"title\":\"忌\",\"content\":\"生冷饮食\"}]}}]}");
        // a method just added is logged as a feed without text: it shows no row
        ThingsExtend method = new ThingsExtend();
        method.type = "treatment";
        method.type_id = "t001";
        method.title = "艾灸";
        method.availablePeriods = new String[] { "0" };
        // The manager is created before the static addThings call.
        ThingsManager.getInstance();
        ThingsManager.addThings(method);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup feeds = (ViewGroup) home.findViewById(R.id.home_feeds);
        // Every feed child must carry text, so the method just added adds no empty row.
        for (int i = 0; i < feeds.getChildCount(); i++) {
            assertFalse(((TextView) feeds.getChildAt(i)).getText().toString().isEmpty());
        }
        // row throws if no child has exactly this text.
        row(feeds, "今日宜忌").performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(YijiActivity.class.getName(), intent.getComponent().getClassName());

        // Yiji is built from the intent home started, so it gets the feed's entries.
        YijiActivity yiji = Robolectric.buildActivity(YijiActivity.class, intent).setup().get();
        ListView list = (ListView) yiji.findViewById(R.id.yijiListview);
        assertEquals(2, list.getAdapter().getCount());
        // getView(1) builds the second entry straight from the adapter, with no layout pass.
        View entry = list.getAdapter().getView(1, null, list);
        assertEquals("生冷饮食", ((TextView) entry.findViewById(R.id.yiji_content)).getText().toString());
        entry.performClick();
        // Idling lets the share dialog's transaction commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment share = (DialogFragment) yiji.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG);
        share.getView().findViewById(R.id.sina_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last recorded share must carry the tapped entry's content.
        assertEquals("生冷饮食", UMServiceFactory.SHARES.get(UMServiceFactory.SHARES.size() - 1).getValue());
    }

    @Test
    public void aNotificationIsCountedListedAndMarkedRead() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView count = (TextView) home.findViewById(R.id.home_notification);
        assertEquals(View.GONE, count.getVisibility());
        NotificationCache.getInstance().addNotification("k1", "DYM_FEEDBACK_NOTIFICATION", "反馈", home);
        // Adding to the cache alone does not change the counter. The broadcast with
        // refreshNotification makes home reread it once the looper idles.
        home.sendBroadcast(new Intent("com.telvenor.ylyh.base.update").putExtra("refreshNotification", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你有1条新消息", count.getText().toString());

        count.performClick();
        ViewGroup list = (ViewGroup) home.findViewById(R.id.home_notification_list);
        assertEquals(1, list.getChildCount());
        // Opening the single notification marks it read. Home then hides the counter, and the
        // cache reports no unread notifications.
        list.getChildAt(0).performClick();
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(0, NotificationCache.getInstance().countUnread());
    }

    @Test
    public void theListOpensEachScreenAndTheSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // rows and screens are parallel arrays: the row at index i must open screens[i].
        int[] rows = { R.id.home_menu_plan, R.id.home_menu_record, R.id.home_menu_today, R.id.home_menu_treatment,
                R.id.home_menu_review, R.id.home_menu_evaluate, R.id.home_menu_symptom, R.id.home_menu_partner,
                R.id.home_menu_love, R.id.home_menu_code, R.id.home_menu_openyb };
        Class<?>[] screens = { PreparationPlanActivity.class, MyRecordActivity.class, TodayActivity.class,
                TreatmentManagementActivity.class, MattersandtagReviewActivity.class, EvaluateMethodActivity.class,
                MySymptomActivity.class, LinkManfriendActivity.class, ShowLoveActivity.class,
                MyInvitationCodeActivity.class, OpenYbActivity.class };
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the plan row, at index 0, sets the sidebar extra to true.
            assertEquals(i == 0, intent.getBooleanExtra("sidebar", false));
        }

        home.findViewById(R.id.home_menu_privacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View privacy = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(SettingPrivacyCodeFragment.TAG)).getView();
        ((EditText) privacy.findViewById(R.id.text_pricacypassword)).setText("2468");
        ((EditText) privacy.findViewById(R.id.text_pricacypasswordRepeat)).setText("2468");
        privacy.findViewById(R.id.btn_ok).performClick();
        assertFalse(app.preferences.getPrivacyPassword().isEmpty());

        home.findViewById(R.id.home_menu_shortcut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(ShortcutAlertFragment.TAG)).getView()
                .findViewById(R.id.btn_ok).performClick();
        // The shortcut request is the most recent broadcast sent through the application.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut launches LoadingActivity, the same entry point as the launcher.
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void launchExtrasOpenTheMethodsTheNotificationsOrFetchTheMethods() {
        // With both notification and startMethod set, home opens the method management screen at
        // once.
        Activity home = start(new Intent().putExtra("notification", true).putExtra("startMethod", true));
        assertEquals(TreatmentManagementActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = start(new Intent().putExtra("startNotification", true));
        // startNotification shows the notification list without starting another screen.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_notification_list).getVisibility());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        home = start(new Intent().putExtra("getmethod", true).putExtra("from_login", true));
        // getmethod together with from_login starts UploadService to fetch method details, and
        // starts no activity.
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        assertEquals("getthingsdetail", service.getStringExtra("upload"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    static Activity start(Intent intent) {
        // setClass keeps the extras that were passed in.
        intent.setClass(YlyhApplication.getInstance(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static View row(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Matches the feed row's text exactly. Each child is assumed to be a TextView.
            if (text.equals(((TextView) parent.getChildAt(i)).getText().toString())) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
