package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.datamodel.Userybtest;
import com.telvenor.ylyh.base.dialog.BirthdayPickerDialog;
import com.telvenor.ylyh.base.dialog.CyclePickerDialog;
import com.telvenor.ylyh.base.dialog.CycleRangeDialog;
import com.telvenor.ylyh.base.model.YMPeriod;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/**
 * A start with the period info missing asks for it; entered with its pickers, it is saved
 * on the user and the start goes on to home.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicPeriodInfoTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void enteredPeriodInfoIsSavedOnTheUser() throws Exception {
        YlyhApplication app = (YlyhApplication) RuntimeEnvironment.getApplication();
        // A signed-in user, past the disease test, whose profile lacks the period info as the
        // server sync leaves it.
        app.preferences.setUid("u5");
        app.user = new User();
        app.user.suid = "u5";
        app.user.birthday = "1990-01-01";
        app.user.ymPeriod = new YMPeriod();
        app.saveUser();
        Userybtest readiness = new Userybtest();
        readiness.uid = "u5";
        app.dbHelper.getUserYbTestDao().create(readiness);

        LoadingActivity loading = launch();
        Intent intent = shadowOf(loading).getNextStartedActivity();
        assertEquals(SelectYMUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SelectYMUserInfoActivity.class, intent).setup().get();

        pick(activity, R.id.layout_birthday, CycleRangeDialog.TAG, 0, 0);
        pick(activity, R.id.layout_last_menarche, BirthdayPickerDialog.TAG, 0, 0);
        // The cycle wheel runs from 22 days: item 8 is 30 days.
        pick(activity, R.id.layout_menstrual_cycle, CyclePickerDialog.TAG, R.id.number_wheel, 8);
        pick(activity, R.id.layout_mensesday, CyclePickerDialog.TAG, 0, 0);
        activity.findViewById(R.id.btn_submit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        String today = AppConstants.DATE_FORMAT.format(new Date());
        Calendar periodEnd = Calendar.getInstance();
        periodEnd.add(Calendar.DAY_OF_YEAR, 4);
        User saved = app.dbHelper.getUserDao().queryForId("u5");
        // The birthday picker starts at the last day it allows, the end of the year 12 years back.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 12) + "-12-31", saved.birthday);
        assertEquals(today, saved.lastYMDateStr);
        assertEquals(30, saved.ymCycle);
        assertEquals(5, saved.mensesDays);
        assertEquals(today, saved.ymPeriod.lastYMStartDate);
        assertEquals(AppConstants.DATE_FORMAT.format(periodEnd.getTime()), saved.ymPeriod.lastYMEndDate);
        Record start = app.dbHelper.getRecordDao().queryForId("u5" + today);
        assertEquals(1, start.ymStatus);

        shadowOf(loading).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on submit before any picker has answered keeps the screen open for the values. */
    @Test
    public void submitBeforeThePickersKeepsTheScreen() {
        Screens.trialUser(3);
        Activity activity = Robolectric.buildActivity(SelectYMUserInfoActivity.class).setup().get();
        activity.findViewById(R.id.btn_submit).performClick();
        assertFalse(activity.isFinishing());
    }

    /** Sends the launcher intent as Android would. */
    static LoadingActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return loading;
    }

    /** Opens a picker from the row, optionally turns one wheel to an item, and confirms it. */
    private static void pick(Activity activity, int row, String dialogTag, int wheelId, int item) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (wheelId != 0) {
            ((WheelView) dialog.getView().findViewById(wheelId)).setCurrentItem(item);
        }
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
