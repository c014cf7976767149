/*
 * Tests home's calendar and the day's record dialogs: temperature, weight, symptoms, and period
 * start and end, with their effects on the cache, the user's period, the reminders and the
 * uploads. Most tests build home through home(), for a trial user two days into her period. The
 * later period tests sign in through logInToPeriod, to an account whose period and readiness test
 * were set up on the backend. tap, open and click drive the calendar and dialogs, and the looper
 * idles after each step. uploaded runs the pending uploads and reads a day back from the backend.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.RecordCache;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.dialog.BackMenstruationDialogFragment;
import com.telvenor.ylyh.base.dialog.RecordSymptomFragment;
import com.telvenor.ylyh.base.dialog.RecordTemperatureFragment;
import com.telvenor.ylyh.base.dialog.RecordWeightFragment;
import com.telvenor.ylyh.base.model.SymptomItemWithSelection;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.SymptomHelper;
import com.telvenor.ylyh.base.util.YMStateUtil;
import com.telvenor.ylyh.base.widget.calendar.CalendarCell;
import com.telvenor.ylyh.base.widget.calendar.CalendarGridView;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Calendar;

/** Home's calendar and the day's records (temperature, weight, symptoms, period). */
@RunWith(RobolectricTestRunner.class)
public class HomeRecordsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    YlyhApplication app;
    HomeActivity home;
    /**
     * Fixed once per test. The helpers treat its first six characters as year and month,
     * characters 4–5 as the month and the rest as the day.
     */
    String today = AppConstants.DATE_FORMAT.format(Calendar.getInstance().getTime());

    @Before
    public void onDevice() throws Exception {
        app = YlyhApplication.getInstance();
        Screens.onDevice();
    }

    /** Home of the user whose period (28-day cycle, 5 days of period) started 2 days ago. */
    void home() {
        User user = Screens.trialUser(2);
        user.suid = "u42";
        app.saveUser();
        app.preferences.setUid("u42");
        // The user is saved and the uid stored before home is built, because home reads both on
        // creation.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void closeDatabase() {
        app.dbHelper.close();
    }

    @Test
    public void calendarShowsThePeriodAndTodayAndATapChoosesTheDay() {
        home();
        // The grid of the month on show is the first child of the calendar container.
        CalendarGridView grid = (CalendarGridView) ((android.view.ViewGroup) home.findViewById(R.id.home_calendar)).getChildAt(0);
        CalendarCell todayCell = cell(grid, today);
        assertTrue(todayCell.today);
        // Two days into a five-day period, today lies inside the period, so its period mark is
        // visible.
        assertEquals(View.VISIBLE, todayCell.periodView.getVisibility());
        String yesterday = daysFromToday(-1);
        // The grid holds only the current month, so yesterday is tapped only when it falls in the
        // same month.
        if (yesterday.substring(0, 6).equals(today.substring(0, 6))) {
            CalendarCell cell = cell(grid, yesterday);
            grid.performItemClick(cell.itemView, grid.indexOfChild(cell.itemView), 0);
            // The record header shows the chosen day as month-day followed by 的记录.
            assertEquals(yesterday.substring(4, 6) + "-" + yesterday.substring(6) + "的记录", text(R.id.home_record_date));
        }
    }

    @Test
    public void temperatureIsSavedOnTheDayAsALocalChangeAndShown() {
        home();
        // open taps the row and idles the looper, so the dialog fragment is committed before it is
        // looked up.
        DialogFragment dialog = open(R.id.home_record_temperature, RecordTemperatureFragment.TAG);
        assertEquals("清除", ((TextView) dialog.getView().findViewById(R.id.btn_cancel)).getText().toString());
        ((WheelView) dialog.getView().findViewById(R.id.edit_temperature_beforedecimal)).setCurrentItem(2);
        ((WheelView) dialog.getView().findViewById(R.id.edit_temperature_afterdecimal)).setCurrentItem(55);
        // Index 2 on the whole-degree wheel and 55 on the hundredths wheel must read back as
        // 36.55.
        click(dialog, R.id.btn_ok);
        Record record = RecordCache.getInstance().getRecord(today);
        assertEquals(36.55, record.temperature, 0.001);
        assertEquals(1, record.haslocalchange);
        // Bit 64 of recordNewMask marks a temperature recorded on the day.
        assertTrue((record.recordNewMask & 64) != 0);
        assertEquals("体温：36.55℃", text(R.id.home_record_temperature));

        // cancel answers 0: the day's temperature is cleared with its calendar tag
        click(open(R.id.home_record_temperature, RecordTemperatureFragment.TAG), R.id.btn_cancel);
        record = RecordCache.getInstance().getRecord(today);
        assertEquals(0, record.temperature, 0);
        // Both the value and bit 64 are cleared by the cancel button.
        assertEquals(0, record.recordNewMask & 64);
    }

    @Test
    public void weightIsSavedOnTheDayAsALocalChangeAndShown() {
        home();
        DialogFragment dialog = open(R.id.home_record_weight, RecordWeightFragment.TAG);
        ((WheelView) dialog.getView().findViewById(R.id.edit_weight_beforedecimal)).setCurrentItem(20);
        ((WheelView) dialog.getView().findViewById(R.id.edit_weight_afterdecimal)).setCurrentItem(3);
        // Index 20 on the whole-kilogram wheel and 3 on the tenths wheel must read back as 55.3.
        click(dialog, R.id.btn_ok);
        Record record = RecordCache.getInstance().getRecord(today);
        assertEquals(55.3, record.weight, 0.001);
        // haslocalchange set to 1 marks the day as changed on the device.
        assertEquals(1, record.haslocalchange);
        assertEquals("体重：55.3kg", text(R.id.home_record_weight));
    }

    @Test
    public void symptomsWithDegreesIncludingACustomOneAreSaved() throws Exception {
        home();
        MySymptom mine = new MySymptom();
        mine.symptomName = "手脚冰凉";
        mine.degree = "轻-中-重";
        // A custom symptom with three degrees is added before the dialog opens, so it appears in
        // the dialog's list.
        SymptomHelper.addMySymptom(app, mine);
        DialogFragment dialog = open(R.id.home_record_symptom, RecordSymptomFragment.TAG);
        ListView list = (ListView) dialog.getView().findViewById(R.id.list_symptom);
        int custom = -1;
        // custom ends at the last row flagged isMySymptom.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SymptomItemWithSelection) list.getAdapter().getItem(i)).isMySymptom) {
                custom = i;
            }
        }
        // The general row is the first row, unless the custom row is first, in which case it is
        // the second.
        int general = custom == 0 ? 1 : 0;
        int generalId = ((SymptomItemWithSelection) list.getAdapter().getItem(general)).symptom.id;
        ((CheckBox) list.getAdapter().getView(general, null, list).findViewById(R.id.check_symptom2)).performClick();
        ((CheckBox) list.getAdapter().getView(custom, null, list).findViewById(R.id.check_symptom3)).performClick();
        // The degree-2 box is checked on the general row and the degree-3 box on the custom row,
        // using rows the adapter built directly.
        click(dialog, R.id.btn_ok);

        Record record = RecordCache.getInstance().getRecord(today);
        // General symptoms are stored in symptomRecord as a JSON map from quoted id to degree. For
        // example, id 5 at degree 2 gives "5":2.
        assertTrue(record.symptomRecord, record.symptomRecord.contains("\"" + generalId + "\":2"));
        assertTrue((record.recordNewMask & 4) != 0);
        // Custom symptoms are stored separately, in a MySymptomRecord whose id is the uid followed
        // by the date.
        assertTrue(app.dbHelper.getMySymptomRecordDao().queryForId("u42" + today).mySymptomRecord
                .contains("\"" + mine.symptomId + "\":3"));
        // The count includes the custom symptom, so two symptoms show as 症状：2.
        assertEquals("症状：2", text(R.id.home_record_symptom));
    }

    @Test
    public void markingThePeriodsEndAndANewStartMovesThePredictions() {
        home();
        // the end today, after three days: the period is 3 days long
        click(open(R.id.home_period_end, BackMenstruationDialogFragment.TAG), R.id.btn_ok);
        assertEquals(2, RecordCache.getInstance().getRecord(today).ymStatus);
        assertTrue(RecordCache.getInstance().getRecord(today).recordYMEnd);
        assertEquals(3, app.user.ymPeriod.mensesDays);
        assertEquals(today, app.user.ymPeriod.lastYMEndDate);

        // a start marked on today moves the cycle: today is day 1 of the period
        click(open(R.id.home_period_start, BackMenstruationDialogFragment.TAG), R.id.btn_ok);
        assertEquals(today, app.user.ymPeriod.lastYMStartDate);
        assertEquals("目前你在行经期第1天", text(R.id.text_yun));
        // the reminders follow: the warning a day before the next period (in 28 days) is in 27 days
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next period is 28 days from today. The warning alarm, identified by the data
        // warning:1, is due one day earlier, at +27.
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> "warning:1".equals(shadowOf(a.operation)
                .getSavedIntent().getDataString()) && daysFromToday(27).equals(AppConstants.DATE_FORMAT.format(a.triggerAtTime))));
        // that period is drawn as predicted, not as recorded
        if (!daysFromToday(28).startsWith(today.substring(0, 6))) {
            home.findViewById(R.id.home_month_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        CalendarGridView grid = (CalendarGridView) ((android.view.ViewGroup) home.findViewById(R.id.home_calendar)).getChildAt(0);
        // The predicted period is drawn in the predicted color, #FEE3EA.
        assertEquals(Color.parseColor("#FEE3EA"), ((ColorDrawable) cell(grid, daysFromToday(28)).periodView.getBackground()).getColor());
    }

    @Test
    public void aStartMarkedBeforeTheOldEndClearsThatEnd() {
        home();
        // the period as the basic info marks it: from 2 days ago to its predicted end in 2 days
        YMStateUtil.markPeriodStart(daysFromToday(-2), app);
        // Marking the start at −2 predicts a five-day period (−2 to +2). Marking that predicted
        // end stores it as the period's end.
        YMStateUtil.markPeriodEnd(app.user.ymPeriod.lastYMEndDate, app);
        // The start is marked on today, which lies before the end at +2, so that end is cleared.
        click(open(R.id.home_period_start, BackMenstruationDialogFragment.TAG), R.id.btn_ok);
        assertCleared(daysFromToday(2));
    }

    @Test
    public void anEndBeforeThePredictedOneClearsItAndAnEarlierStartReplacesTheStoredOne() {
        home();
        YMStateUtil.markPeriodStart(daysFromToday(-2), app);
        YMStateUtil.markPeriodEnd(app.user.ymPeriod.lastYMEndDate, app);
        // 大姨妈走了 today: the predicted end in 2 days goes, and the period has 3 days
        click(open(R.id.home_period_end, BackMenstruationDialogFragment.TAG), R.id.btn_ok);
        assertCleared(daysFromToday(2));
        // 大姨妈来了 two days before the stored start: it replaces that start
        tap(daysFromToday(-4));
        click(open(R.id.home_period_start, BackMenstruationDialogFragment.TAG), R.id.btn_ok);
        // The new start at −4 replaces the stored start at −2. It becomes the user's last period
        // date, and −2 loses its mark.
        assertEquals(1, RecordCache.getInstance().getRecord(daysFromToday(-4)).ymStatus);
        assertCleared(daysFromToday(-2));
        assertEquals(daysFromToday(-4), app.user.lastYMDateStr);
    }

    @Test
    public void aStartBeforeThePeriodSheEndedKeepsTheEndSheConfirmed() throws Exception {
        // her period from 6 days ago to the end she confirmed 2 days ago (大姨妈走了 on her other phone)
        logInToPeriod(daysFromToday(-6), daysFromToday(-2), true);
        // 大姨妈来了 two days before its start
        tap(daysFromToday(-8));
        click(open(R.id.home_period_start, BackMenstruationDialogFragment.TAG), R.id.btn_ok);
        assertEquals(2, RecordCache.getInstance().getRecord(daysFromToday(-2)).ymStatus);
        assertEquals(2, uploaded(daysFromToday(-2)).get("ymStatus").asInt());
        // the period runs from the new start to that end: 7 days, as the calendar and her account have it
        assertEquals(7, app.user.ymPeriod.mensesDays);
        assertEquals(daysFromToday(-2), app.user.ymPeriod.lastYMEndDate);
        assertEquals(7, Partners.call(backend, "/dym/record/getinfo", "", app.preferences.getAccessToken()).get("mensesDays").asInt());
    }

    @Test
    public void anEndAfterThePredictedOneClearsIt() throws Exception {
        // her period from 6 days ago, with the end 2 days ago that the basic info predicted
        logInToPeriod(daysFromToday(-6), daysFromToday(-2), false);
        // 大姨妈走了 today: the period runs from 6 days ago to today
        tap(today);
        click(open(R.id.home_period_end, BackMenstruationDialogFragment.TAG), R.id.btn_ok);
        assertCleared(daysFromToday(-2));
        // Ending today moves the end past −2. That day is cleared locally and, once the uploads
        // run, also on the backend.
        assertEquals(0, uploaded(daysFromToday(-2)).get("ymStatus").asInt());
    }

    @Test
    public void anEndInTheNextCycleLeavesTheStoredPeriodAsItWas() throws Exception {
        // her last period from 32 days ago to the end she confirmed 28 days ago; the next is predicted from 4 days ago
        logInToPeriod(daysFromToday(-32), daysFromToday(-28), true);
        assertEquals("目前你在行经期第5天", text(R.id.text_yun));
        // 大姨妈走了 today, with no 大姨妈来了 before it
        tap(today);
        click(open(R.id.home_period_end, BackMenstruationDialogFragment.TAG), R.id.btn_ok);
        // With no start marked before it, an end today leaves the stored end at −28 and the 5-day
        // length (−32 to −28) as they were, although today is still uploaded with ymStatus 2.
        assertEquals(2, RecordCache.getInstance().getRecord(daysFromToday(-28)).ymStatus);
        assertEquals(2, uploaded(daysFromToday(-28)).get("ymStatus").asInt());
        assertEquals(2, uploaded(today).get("ymStatus").asInt());
        assertEquals(5, app.user.ymPeriod.mensesDays);
        assertEquals(daysFromToday(-28), app.user.ymPeriod.lastYMEndDate);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Both the period warning and the ovulation notification remain scheduled, found by their
        // intent actions.
        for (String action : new String[] {"DYM_WARNING", "DYM_OVULATIAON_NOTIFICATION"}) {
            assertTrue(action, shadowOf(alarms).getScheduledAlarms().stream()
                    .anyMatch(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())));
        }
    }

    /**
     * She logs in from the entrance to her account, which her other phone made on the stand-in with
     * the period (28-day cycle, 5 days) from start to the end marked on end, confirmed or predicted,
     * and the readiness test; the login's result opens home.
     */
    void logInToPeriod(String start, String end, boolean confirmed) throws Exception {
        // The account is created on the backend first. The calls below use its access token.
        JsonNode account = RegisterLoginTest.fromAnotherPhone(backend, "email=hong%40example.com&nickname=hong");
        String token = account.get("accesstoken").asText();
        // Sets a 28-day cycle with 5 days of period, starting on the given start day.
        Partners.call(backend, "/dym/record/yminfo", "birthday=1990-05-01&yimaCycle=28&yimaDays=5&lastYimaDay=" + start, token);
        Partners.call(backend, "/dym/record/ybtest", "data=" + URLEncoder.encode("[{\"uid\":\"" + account.get("uid").asText()
                + "\",\"detail\":[1],\"height\":160,\"weight\":50}]", "UTF-8"), token);
        // Marks the start day with ymStatus 1 and mask bit 1, and the end day with ymStatus 2 and
        // mask bit 2. recordYMEnd is set from confirmed.
        Partners.call(backend, "/dym/record/setQueryYmdtl", "ymdata=" + URLEncoder.encode("[{\"date\":\"" + start
                + "\",\"ymStatus\":1,\"recordNewMask\":1},{\"date\":\"" + end + "\",\"ymStatus\":2,\"recordNewMask\":2,"
                + "\"recordYMEnd\":" + confirmed + "}]", "UTF-8"), token);
        Activity entrance = RegisterLoginTest.entrance();
        RegisterActivity login = RegisterLoginTest.fromEntrance(entrance);
        RegisterLoginTest.logIn(login, "hong@example.com", "secret1");
        // The login screen's result is handed to the entrance, which then starts home. Home is
        // built from that started intent.
        shadowOf(entrance).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
    }

    /** Taps the day (this month or the last) on home's calendar. */
    void tap(String date) {
        // Any date outside this month is taken to be in the previous month, so only one step back
        // is made.
        if (!date.startsWith(today.substring(0, 6))) {
            home.findViewById(R.id.home_month_prev).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        CalendarGridView grid = (CalendarGridView) ((android.view.ViewGroup) home.findViewById(R.id.home_calendar)).getChildAt(0);
        CalendarCell cell = cell(grid, date);
        grid.performItemClick(cell.itemView, grid.indexOfChild(cell.itemView), 0);
    }

    /** Home's uploads of her period and records run; the day's record as the stand-in then answers it. */
    JsonNode uploaded(String date) throws Exception {
        // Drains every started service. Only the user and record uploads are run, synchronously;
        // any other queued service is discarded.
        for (Intent upload; (upload = shadowOf(home).getNextStartedService()) != null; ) {
            if ("uploaduser".equals(upload.getStringExtra("upload")) || "uploadRecord".equals(upload.getStringExtra("upload"))) {
                Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
            }
        }
        // Reads the days from the backend's record query and returns the one matching the date, or
        // fails if that day is absent.
        for (JsonNode record : Partners.call(backend, "/dym/record/queryymdtl", "", app.preferences.getAccessToken()).get("record")) {
            if (date.equals(record.get("date").asText())) {
                return record;
            }
        }
        throw new AssertionError("no record of " + date + " on the stand-in");
    }

    /** The day's period mark is gone, as a local change that is uploaded. */
    static void assertCleared(String date) {
        Record record = RecordCache.getInstance().getRecord(date);
        assertEquals(0, record.ymStatus);
        // Mask bits 1 and 2, the start and end marks, must both be clear, and the day must be
        // flagged as a local change.
        assertEquals(0, record.recordNewMask & 3);
        assertEquals(1, record.haslocalchange);
    }

    DialogFragment open(int row, String tag) {
        home.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if no dialog with that tag was committed.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Idling after the click lets any dialog dismissal and home's refresh run before the test
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static CalendarCell cell(CalendarGridView grid, String date) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid child's tag holds its CalendarCell. Only days of the month on show can be
            // found.
            CalendarCell cell = (CalendarCell) grid.getChildAt(i).getTag();
            if (date.equals(cell.date)) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    static String daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        // Adding to DAY_OF_YEAR carries across month and year boundaries. For example, −1 on the
        // first day of a month gives the last day of the month before.
        day.add(Calendar.DAY_OF_YEAR, days);
        return AppConstants.DATE_FORMAT.format(day.getTime());
    }
}
