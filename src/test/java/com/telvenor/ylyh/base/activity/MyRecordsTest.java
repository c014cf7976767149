/*
 * Robolectric tests that seed a trial session and then check that each records history screen
 * reads the user's own data back. That data is a marked period, a stored menstrual-type test, and
 * today's temperature, weight and symptom entered through home's action callback. The main test
 * goes from home to the records menu, then follows each history button. It checks which screen the
 * click started and builds that screen from the started intent, so every screen sees what the
 * earlier steps stored. The two shorter tests build the period log, symptom history and
 * temperature chart directly when no period has been marked. The static helpers at the end are
 * used by all three tests.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.dialog.LineSelectDialogFragment;
import com.telvenor.ylyh.base.dialog.RecordTemperatureFragment;
import com.telvenor.ylyh.base.dialog.RecordWeightFragment;
import com.telvenor.ylyh.base.dialog.SymptomSelectDialog;
import com.telvenor.ylyh.base.util.YMStateUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** My records and each history it opens show the user's own records. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest {
    /**
     * Applied around every test in this class, so its backend is up before each test's setup runs.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Runs after every test, failed ones included, and closes the database helper that the test's
     * application opened.
     */
    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    /**
     * Native graphics makes layers.draw below render real pixels, so the margin check reads what
     * the chart actually drew.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachHistoryShowsTheUsersRecords() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        // the period as the basic info marks it (started 3 days ago, 5 days), a menstrual-type test
        User user = app.user;
        YMStateUtil.markPeriodStart(user.lastYMDateStr, app);
        YMStateUtil.markPeriodEnd(user.ymPeriod.lastYMEndDate, app);
        // The test row is written straight through its DAO. testTime is in seconds, so the current
        // milliseconds are divided by 1000.
        MyTestRecord test = new MyTestRecord();
        test.uid = user.suid;
        test.tizhiCode = "B";
        test.tizhiName = "血瘀型";
        test.totalScore = "42.0";
        test.testTime = System.currentTimeMillis() / 1000;
        app.dbHelper.getMyTestRecordDao().create(test);
        // today's temperature, weight and symptom (头痛, degree 2), recorded on home
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The picker result arrives split into whole and fractional parts, so 36 and 55 come back
        // on the chart as 36.55.
        home.OnActionTaken(decimals(36, 55), RecordTemperatureFragment.TAG);
        home.OnActionTaken(decimals(52, 5), RecordWeightFragment.TAG);
        Record today = home.record();
        // The JSON maps a symptom code to its degree. The history later names code 5 as 头痛.
        today.symptomRecord = "{\"symptom\":{\"5\":2}}";
        Bundle symptoms = new Bundle();
        // The edited record goes back under the key "record", the same object home.record()
        // returned.
        symptoms.putSerializable("record", today);
        home.OnActionTaken(symptoms, com.telvenor.ylyh.base.dialog.RecordSymptomFragment.TAG);

        // open() clicks the menu row, checks that it started MyRecordActivity, and builds that
        // screen from the started intent.
        MyRecordActivity records = (MyRecordActivity) open(home, R.id.home_menu_record, MyRecordActivity.class);

        HistorySymptomActivity history = (HistorySymptomActivity) open(records, R.id.historySymptom, HistorySymptomActivity.class);
        // Polls until allSymptomList is set, because the assertions below index into it.
        Screens.waitFor(() -> history.allSymptomList != null);
        assertEquals("头痛", history.allSymptomList.get(0).list.get(0).symptomName);
        history.findViewById(R.id.othersympombutton).performClick();
        // Showing the dialog commits a fragment transaction on the main looper. Idling runs it so
        // that findFragmentByTag can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = dialogView(history, SymptomSelectDialog.ACTION).findViewById(R.id.list_selectsymptom);
        // The click passes a null view with position and id 1, so the list's listener gets no row
        // view.
        choices.performItemClick(null, 1, 1);
        assertEquals("头痛", ((TextView) history.findViewById(R.id.symptomtitleText)).getText().toString());

        TizhiHistotyActivity tests = (TizhiHistotyActivity) open(records, R.id.historytizhi, TizhiHistotyActivity.class);
        ListView testList = tests.findViewById(R.id.tizhihistorylist);
        // Clicking row 0 picks the one stored test. Its result screen must receive the test's type
        // code "B" and fromHis set to true. The default false means assertTrue shows that the
        // extra really was set.
        testList.performItemClick(null, 0, 0);
        Intent result = shadowOf(tests).getNextStartedActivity();
        assertEquals(YMResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("B", result.getStringExtra("tizhicode"));
        assertTrue(result.getBooleanExtra("fromHis", false));

        TemperatureDrawHorizontalActivity chart = (TemperatureDrawHorizontalActivity) open(records, R.id.historytemperature,
                TemperatureDrawHorizontalActivity.class);
        // The seeded period started three days ago, so entry 0 is that start date. Entry 3 is
        // today, which holds the 36.55 recorded on home.
        assertEquals(user.lastYMDateStr, chart.records.get(0).date);
        assertEquals(36.55, chart.records.get(3).temperature, 0.001);
        chart.findViewById(R.id.referenceRelativeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lines = dialogView(chart, LineSelectDialogFragment.TAG).findViewById(R.id.list_line);
        lines.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, chart.referenceLineLayout.getVisibility());
        assertEquals(1, chart.referenceLineLayout.getChildCount());
        // the axis labels (35.5-37.5℃) in the left margin show through the layers drawn over it
        shadowOf(Looper.getMainLooper()).idle();
        // The parent holds the stacked chart layers. Drawing it renders the labels together with
        // everything drawn over them.
        View layers = (View) chart.temperaturePicLayout.getParent();
        Bitmap shot = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
        layers.draw(new Canvas(shot));
        int[] margin = new int[20 * shot.getHeight()];
        // This reads the leftmost strip, 20 pixels wide, over the full height, with a stride of
        // 20. A 300-pixel-tall shot fills 6000 ints.
        shot.getPixels(margin, 0, 20, 0, 0, 20, shot.getHeight());
        // A pixel counts as a label when it is not transparent and its red channel is below 200,
        // which rules out white and near-white fills.
        assertTrue(Arrays.stream(margin).anyMatch(p -> Color.alpha(p) > 0 && Color.red(p) < 200));

        WeightDrawActivity weight = (WeightDrawActivity) open(records, R.id.historyweight, WeightDrawActivity.class);
        // The weight recorded on home hides the "no weight" text.
        assertEquals(View.GONE, weight.findViewById(R.id.text_noweight).getVisibility());

        MensesLogActivity periods = (MensesLogActivity) open(records, R.id.historyMenstruation, MensesLogActivity.class);
        // Sections are keyed by sectionKeys. The first period of the first section lasts 5 days,
        // matching the marked start and end.
        assertEquals("5", periods.monthlyRecords.get(periods.sectionKeys.get(0)).get(0).mensesLong);
    }

    /** With no period marked yet, the period log is empty and the symptom history still lists the symptoms. */
    @Test
    public void historiesWithoutPeriodMarks() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Record today = home.record();
        today.symptomRecord = "{\"symptom\":{\"6\":1}}";
        Bundle symptoms = new Bundle();
        symptoms.putSerializable("record", today);
        home.OnActionTaken(symptoms, com.telvenor.ylyh.base.dialog.RecordSymptomFragment.TAG);

        MensesLogActivity periods = Robolectric.buildActivity(MensesLogActivity.class).setup().get();
        // With no period marked, the log has no months at all.
        assertTrue(periods.monthlyRecords.isEmpty());
        HistorySymptomActivity history = Robolectric.buildActivity(HistorySymptomActivity.class).setup().get();
        Screens.waitFor(() -> history.allSymptomList != null);
        // Symptom code 6 is recorded at degree 1 and is listed as 腰酸 even without any period.
        assertEquals("腰酸", history.allSymptomList.get(0).list.get(0).symptomName);
    }

    /** With no period marked yet, the temperature chart opens on today and finds no earlier period. */
    @Test
    public void temperatureChartWithoutPeriodMarks() throws Exception {
        Screens.trialSession();
        TemperatureDrawHorizontalActivity chart = Robolectric.buildActivity(TemperatureDrawHorizontalActivity.class).setup().get();
        // With no period to start from, the chart's first entry is today in the record date
        // format.
        assertEquals(AppConstants.RECORD_DATE_FORMAT.format(new Date()), chart.records.get(0).date);
        chart.findViewById(R.id.before).performClick();
        // Paging back with no earlier period shows this toast instead of moving the chart.
        assertEquals("之前没有月经记录了哦", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the bundle that the number picker hands back, for example (36, 55) for 36.55.
     */
    static Bundle decimals(int before, int after) {
        Bundle bundle = new Bundle();
        bundle.putInt("beforedecimal", before);
        bundle.putInt("afterdecimal", after);
        return bundle;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this click
     * started. If the click starts nothing, the intent is null and the test fails there. The
     * screen is built from that intent so its extras reach it.
     */
    static Activity open(Activity from, int button, Class<? extends Activity> screen) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the view of the fragment under that tag. Callers idle the main looper first, because
     * an uncommitted dialog is not found and this call then throws.
     */
    static View dialogView(android.support.v4.app.FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }
}
