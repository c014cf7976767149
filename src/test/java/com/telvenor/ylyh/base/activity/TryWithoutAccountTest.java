package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.dialog.BirthdayPickerDialog;
import com.telvenor.ylyh.base.dialog.CyclePickerDialog;
import com.telvenor.ylyh.base.dialog.CycleRangeDialog;
import com.telvenor.ylyh.base.dialog.RecordWeightFragment;
import com.telvenor.ylyh.base.dialog.TestCategory;
import com.telvenor.ylyh.base.test.TestItemViewHolder;
import com.telvenor.ylyh.base.util.YMStateUtil;
import com.telvenor.ylyh.base.widget.calendar.CalendarGridView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * Trying without an account: the entrance's try, the wish screen, the menstrual-type test
 * with the basic info (which makes the trial user "t1001"), its result, then home, whose trial
 * login gives the user a uid and token and moves the trial's records to it; home's greeting opens
 * registration, which keeps them and her wish.
 */
@RunWith(RobolectricTestRunner.class)
public class TryWithoutAccountTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void answeredTestMakesTheTrialUserWhoRegistersFromHome() throws Exception {
        YlyhApplication app = (YlyhApplication) RuntimeEnvironment.getApplication();
        Screens.onDevice();
        // A new user's start opens the entrance: try.
        Activity entrance = RegisterLoginTest.entrance();
        entrance.findViewById(R.id.welcom_btn_try).performClick();
        Activity wish = Robolectric.buildActivity(WishActivity.class,
                shadowOf(entrance).getNextStartedActivity()).setup().get();
        wish.findViewById(R.id.wish_layout_list_button1).performClick();
        wish.findViewById(R.id.wish_layout_list_button2).performClick();
        wish.findViewById(R.id.wish_next_button).performClick();
        Intent testIntent = shadowOf(wish).getNextStartedActivity();
        YMFirstTestListActivity activity = Robolectric.buildActivity(YMFirstTestListActivity.class, testIntent)
                .setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_test);

        // "Occasionally" for the first question, "never" for the rest; a nonzero answer shows the
        // organ-disease group, which is answered too.
        int answered = 0;
        for (TestItemViewHolder row = currentRow(list); row != null; row = currentRow(list)) {
            row.radioGroup.findViewById(answered == 0 ? R.id.radio2 : R.id.radio1).performClick();
            answered++;
        }
        assertEquals(11, answered);

        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pick(activity, R.id.layout_birthday, CycleRangeDialog.TAG);
        pick(activity, R.id.layout_last_menarche, BirthdayPickerDialog.TAG);
        pick(activity, R.id.layout_menstrual_cycle, CyclePickerDialog.TAG);
        pick(activity, R.id.layout_mensesday, CyclePickerDialog.TAG);
        View submit = activity.findViewById(R.id.btn_submit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String type = shadow.getResultIntent().getStringExtra("tizhicode");
        assertNotNull(type);
        assertEquals("t1001", app.preferences.getUid());
        User trial = app.dbHelper.getUserDao().queryForId("t1001");
        assertEquals(type, trial.ymType);
        assertEquals(AppConstants.DATE_FORMAT.format(new Date()), trial.lastYMDateStr);
        assertEquals(28, trial.ymCycle);
        assertTrue(trial.isHealth);
        // 准备要宝宝 puts the app in the preparation mode
        assertTrue(trial.isPregnant && app.preparePregnancyMode);
        List<MyTestRecord> records = app.dbHelper.getMyTestRecordDao().queryForEq("uid", "t1001");
        assertEquals(1, records.size());
        assertEquals(type, records.get(0).tizhiCode);
        // her period reminders are set at once
        assertTrue(DiseaseTestGateTest.alarmSet("DYM_WARNING"));

        // The result takes the wish screen on to home, whose trial login gives the user an account.
        shadowOf(wish).receiveResult(testIntent, Activity.RESULT_OK, shadow.getResultIntent());
        Intent home = shadowOf(wish).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        for (int i = 0; i < 100 && "t1001".equals(app.preferences.getUid()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String uid = app.preferences.getUid();
        assertNotEquals("t1001", uid);
        assertFalse(TextUtils.isEmpty(uid));
        assertFalse(TextUtils.isEmpty(app.preferences.getAccessToken()));
        assertEquals(uid, app.user.suid);
        assertEquals(type, app.dbHelper.getUserDao().queryForId(uid).ymType);
        // the trial's test record and period marks go with it
        assertEquals(1, app.dbHelper.getMyTestRecordDao().queryForEq("uid", uid).size());
        assertNotNull(app.dbHelper.getRecordDao().queryForId(uid + trial.lastYMDateStr));
        assertTrue(app.dbHelper.getRecordDao().queryForEq("uid", "t1001").isEmpty());
        // and the month calendar reads them under the new uid
        CalendarGridView grid = (CalendarGridView) ((ViewGroup) homeScreen.findViewById(R.id.home_calendar)).getChildAt(0);
        assertEquals(YMStateUtil.YMSTATE.START, HomeRecordsTest.cell(grid, trial.lastYMDateStr).ymState);

        // Home calls her unregistered; the greeting opens registration, which keeps her account and data.
        assertTrue(HomeCycleTest.text(homeScreen, R.id.text_name).startsWith("Hi，未注册的姑娘"));
        homeScreen.findViewById(R.id.text_name).performClick();
        Intent registerIntent = shadowOf(homeScreen).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        Intent next = RegisterLoginTest.register(register, "hong@example.com", "小红", "secret1");
        assertEquals(PregnantDiseaseTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, app.preferences.getUid());
        assertEquals("hong@example.com", app.user.email);
        assertEquals(type, app.user.ymType);
        // registration's result, even a cancel (she backed out of the disclaimer), shows home again: greeted by name
        shadowOf(homeScreen).receiveResult(registerIntent, Activity.RESULT_CANCELED, null);
        assertTrue(HomeCycleTest.text(homeScreen, R.id.text_name).startsWith("Hi，小红"));

        // Her wish stays: she takes the readiness test that follows, and 我的努力总结's 重新测试 opens its diagnosis.
        Activity gate = throughDisclaimer(next);
        FragmentActivity readiness = Robolectric.buildActivity(PregnantTestActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        pick(readiness, R.id.inputheight, TestCategory.TAG);
        pick(readiness, R.id.inputweight, RecordWeightFragment.TAG);
        readiness.findViewById(R.id.lowerthreemonth).performClick();
        readiness.findViewById(R.id.submitbutton).performClick();
        homeScreen.findViewById(R.id.home_menu_review).performClick();
        Activity review = Robolectric.buildActivity(MattersandtagReviewActivity.class, shadowOf(homeScreen).getNextStartedActivity()).setup().get();
        review.findViewById(R.id.selectmyymtest).performClick();
        assertEquals(MyDiagnosisPageActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQqSignInToABoundIdAndTheTestAfterItKeepTheWish() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.onDevice();
        // Her QQ id is bound to an account she made on another phone and left before the test.
        RegisterLoginTest.fromAnotherPhone(backend, "email=lan%40example.com&third=qzone&thirdid=qq7001&nickname="
                + URLEncoder.encode("小兰", "UTF-8"));
        // the same QQ account is signed in on this phone (the sign-in stand-in keeps it per platform)
        app.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE).edit().putString("qzone", "qq7001").commit();
        // She tries the app with 准备要宝宝, then signs in with QQ from home's greeting.
        Activity entrance = RegisterLoginTest.entrance();
        entrance.findViewById(R.id.welcom_btn_try).performClick();
        Activity wish = Robolectric.buildActivity(WishActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
        wish.findViewById(R.id.wish_layout_list_button2).performClick();
        wish.findViewById(R.id.wish_next_button).performClick();
        Intent testIntent = shadowOf(wish).getNextStartedActivity();
        shadowOf(wish).receiveResult(testIntent, Activity.RESULT_OK, shadowOf(takeTest(testIntent)).getResultIntent());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(wish).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> !"t1001".equals(app.preferences.getUid()));
        home.findViewById(R.id.text_name).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        register.findViewById(R.id.btn_login_qq).performClick();
        Intent next = RegisterLoginTest.nextScreen(register);
        assertEquals("lan@example.com", app.user.email);
        assertTrue(app.user.isPregnant && app.preparePregnancyMode);

        // The disclaimer leads to the menstrual-type test (she has none yet), which keeps the wish too.
        Activity gate = throughDisclaimer(next);
        YMFirstTestListActivity retest = takeTest(shadowOf(gate).getNextStartedActivity());
        assertEquals("月经体质测试-备孕版", ((TextView) retest.findViewById(R.id.header_title)).getText().toString());
        assertTrue(app.user.isPregnant && app.preparePregnancyMode);
    }

    /** She confirms the disclaimer and starts the guide's test; returns the disclaimer, which then opens the test. */
    static Activity throughDisclaimer(Intent disclaimer) {
        Activity gate = Robolectric.buildActivity(PregnantDiseaseTestActivity.class, disclaimer).setup().get();
        gate.findViewById(R.id.checkreaded).performClick();
        gate.findViewById(R.id.nextbutton).performClick();
        Intent toGuide = shadowOf(gate).getNextStartedActivity();
        Robolectric.buildActivity(GuideTestActivity.class, toGuide).setup().get().findViewById(R.id.starttest).performClick();
        shadowOf(gate).receiveResult(toGuide, Activity.RESULT_OK, null);
        return gate;
    }

    /** Answers the menstrual-type test as the trial above does, confirms the preset basic info and submits. */
    static YMFirstTestListActivity takeTest(Intent testIntent) {
        YMFirstTestListActivity test = Robolectric.buildActivity(YMFirstTestListActivity.class, testIntent).setup().get();
        ExpandableListView list = (ExpandableListView) test.findViewById(R.id.list_test);
        int answered = 0;
        for (TestItemViewHolder row = currentRow(list); row != null; row = currentRow(list)) {
            row.radioGroup.findViewById(answered++ == 0 ? R.id.radio2 : R.id.radio1).performClick();
        }
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pick(test, R.id.layout_birthday, CycleRangeDialog.TAG);
        pick(test, R.id.layout_last_menarche, BirthdayPickerDialog.TAG);
        pick(test, R.id.layout_menstrual_cycle, CyclePickerDialog.TAG);
        pick(test, R.id.layout_mensesday, CyclePickerDialog.TAG);
        test.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return test;
    }

    /** The row whose options are open for an answer, scrolling the list down to it; null when none is. */
    static TestItemViewHolder currentRow(ExpandableListView list) {
        int lastOffset = Integer.MIN_VALUE;
        for (int step = 0; ; step++) {
            if (step == 1) {
                list.setSelection(0);
            } else if (step > 1) {
                list.scrollListBy(list.getHeight() / 3);
            }
            // A frame's time, so the list lays out its rows again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag();
                if (tag instanceof TestItemViewHolder) {
                    TestItemViewHolder row = (TestItemViewHolder) tag;
                    if (row.radioGroup.getVisibility() == View.VISIBLE
                            && row.radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                        return row;
                    }
                }
            }
            int offset = list.getFirstVisiblePosition() * 10000 - list.getChildAt(0).getTop();
            if (step > 1 && offset == lastOffset) {
                return null;
            }
            lastOffset = offset;
        }
    }

    /** Opens a picker from its row and confirms the value it presets. */
    static void pick(FragmentActivity activity, int row, String dialogTag) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
