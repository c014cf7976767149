/*
 * Robolectric tests of the plan screens, the pregnancy and disease results, the seed time picker,
 * the welcome screen and the constellation list, all run for the trial user. Before each test, the
 * device setup runs and a trial user with menstrual type B and test answers is saved. Several
 * screens replace the trial uid "t1001" with a server account, so tests wait for that before
 * checking content. The expected date lives in the StatusCache singleton, where one screen writes
 * it and the next reads it back. Navigation and uploads are checked through the activities and
 * services that Robolectric records as started.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.dialog.CommonNoteFragment;
import com.telvenor.ylyh.base.model.Constellation;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The preparation plan's own actions, the disease result, and the screens of other versions that
 * only the host opens, each run to its result for the trial user.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanScreensTest {
    /**
     * Serves the account and plan calls that the screens make.
     */
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Set in trialUser before every test, and closed in tearDown.
     */
    YlyhApplication app;

    @Before
    public void trialUser() throws Exception {
        Screens.onDevice();
        app = YlyhApplication.getInstance();
        // With the type and answers the menstrual-type test leaves.
        Screens.trialUser(3).ymType = "B";
        // Answers to the menstrual-type test, as JSON mapping question number to answer.
        app.user.ymTest = "{\"2\":2,\"3\":1,\"8\":1,\"1\":1}";
        // Saved before any screen is built, so every screen reads this user.
        app.saveUser();
    }

    @After
    public void tearDown() {
        app.dbHelper.close();
    }

    /**
     * Runs queued main-looper work, such as fragment transactions that show dialogs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void planLogsTheTrialInShowsDateConstellationsAndTreatmentsAndUploadsOnFinish() throws Exception {
        // The diagnosis has saved the expected date, 90 days ahead.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 90);
        // Stored in DATE_FORMAT, the form the plan reads and later compares against.
        StatusCache.getInstance().setExpectTime(AppConstants.DATE_FORMAT.format(expected.getTime()));
        // The launcher's route for the trial user.
        Intent intent = new Intent(app, PreparationPlanActivity.class).putExtra("intohome", true);
        // The intohome extra is the one the launcher sets for the trial user.
        final Activity plan = Robolectric.buildActivity(PreparationPlanActivity.class, intent).setup().get();
        // The plan signs the trial user in, and the trial uid "t1001" in preferences gives way to
        // the server account.
        Screens.waitFor(() -> !"t1001".equals(app.preferences.getUid()));
        Screens.waitFor(() -> ((ViewGroup) plan.findViewById(R.id.requiredgoal)).getChildCount() > 0);
        // Preferences and the in-memory user must agree on the new uid.
        assertEquals(app.preferences.getUid(), app.user.suid);
        assertTrue(((ViewGroup) plan.findViewById(R.id.constellationLinear)).getChildCount() > 0);
        TextView date = (TextView) plan.findViewById(R.id.plancreatchilddate);
        assertEquals(AppConstants.DISPLAY_FORMAT.format(expected.getTime()), date.getText().toString());

        // The first change asks to confirm.
        plan.findViewById(R.id.createchildaysPlus).performClick();
        idle();
        // The plus button only asks for confirmation, and the date changes after OK.
        confirm(plan);
        // Confirming moves the date 30 days, so the expected date is now 90 + 30 = 120 days from
        // today.
        expected.add(Calendar.DATE, 30);
        assertEquals(AppConstants.DATE_FORMAT.format(expected.getTime()), StatusCache.getInstance().getUserYbInfo().expect_time);
        assertEquals(AppConstants.DISPLAY_FORMAT.format(expected.getTime()), date.getText().toString());

        plan.findViewById(R.id.hislifebutton).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // Leaving through this button opens home and asks UploadService to upload the user's plan
        // info.
        assertEquals("uploaduserybinfo", upload.getStringExtra("upload"));
    }

    @Test
    public void planOfATrialUserWithNothingToSyncLoadsAndMovesAnUnsetDate() throws Exception {
        // No local changes and no test answers to upload; no expected date saved yet.
        app.user.hasLocalChange = 0;
        // With no test answers and no local change, the plan has nothing to upload before it
        // loads.
        app.user.ymTest = null;
        app.saveUser();
        Intent intent = new Intent(app, PreparationPlanActivity.class).putExtra("intohome", true);
        final Activity plan = Robolectric.buildActivity(PreparationPlanActivity.class, intent).setup().get();
        Screens.waitFor(() -> ((ViewGroup) plan.findViewById(R.id.requiredgoal)).getChildCount() > 0);
        plan.findViewById(R.id.createchildaysPlus).performClick();
        idle();
        confirm(plan);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 30);
        // With no saved date, the 30 days are counted from today.
        assertEquals(AppConstants.DATE_FORMAT.format(expected.getTime()), StatusCache.getInstance().getUserYbInfo().expect_time);
    }

    /** Takes the OK of the plan's confirmation dialog. */
    private static void confirm(Activity plan) {
        ((DialogFragment) ((FragmentActivity) plan).getSupportFragmentManager().findFragmentByTag(CommonNoteFragment.TAG))
                .getView().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void diseaseResultListsTheAdviceOfTheSelectedQuestions() {
        // The selected question ids go in as an ArrayList of Integer under "select".
        Intent intent = new Intent(app, PregnantDiseaseResultActivity.class)
                .putExtra("select", new ArrayList<Integer>(Arrays.asList(197, 222)));
        Activity result = Robolectric.buildActivity(PregnantDiseaseResultActivity.class, intent).setup().get();
        // Collects the text of every view under the result list into one string. The string also
        // serves as the failure message.
        String texts = EffortsReviewTest.texts(result.findViewById(R.id.diseaseresultlist)).toString();
        assertTrue(texts, texts.contains("流产") && texts.contains("长期服用的药物"));
        result.findViewById(R.id.backbutton).performClick();
        // Going back finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void pregnantResultTakesTheChosenDateFromTheSeedTimeScreen() throws Exception {
        Intent intent = new Intent(app, PregnantResultActivity.class)
                .putExtra("select", new ArrayList<Integer>(Arrays.asList(205, 219)));
        final Activity result = Robolectric.buildActivity(PregnantResultActivity.class, intent).setup().get();
        // Waits until the expected time is shown, so the screen has finished loading before the
        // date is changed.
        Screens.waitFor(() -> ((TextView) result.findViewById(R.id.expecttime)).getText().length() > 0);
        result.findViewById(R.id.updchildtime).performClick();
        IntentForResult toSeed = shadowOf(result).getNextStartedActivityForResult();
        Activity seed = Robolectric.buildActivity(SettingseedtimeActivity.class, toSeed.intent).setup().get();
        DatePicker picker = (DatePicker) seed.findViewById(R.id.seeddate);
        Calendar chosen = Calendar.getInstance();
        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        // Calendar clamps the day, so the 31st moved into a 30-day month becomes the 30th. The
        // picker is given that clamped date, so the comparison below still holds.
        chosen.add(Calendar.MONTH, 2);
        picker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        seed.findViewById(R.id.btn_ok).performClick();
        String seedTime = shadowOf(seed).getResultIntent().getStringExtra("prepareSeedTime");
        assertEquals(AppConstants.DATE_FORMAT.format(chosen.getTime()), seedTime);
        // Passes the seed screen's result to the request that toSeed recorded, as the real result
        // would.
        shadowOf(result).receiveResult(toSeed.intent, Activity.RESULT_OK, shadowOf(seed).getResultIntent());
        idle();
        result.findViewById(R.id.back_home).performClick();
        // back_home writes the chosen date into the cache's expected time and finishes with OK.
        assertEquals(seedTime, StatusCache.getInstance().getUserYbInfo().expect_time);
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void oldPlanLogsTheTrialInAndShowsTheServersMethodsAndFoods() throws Exception {
        // A trial user with nothing to upload, whose menses tag goes into the food query (weidu[]).
        app.user.hasLocalChange = 0;
        // The menses tag goes into the food query.
        app.user.periodTag0 = new String[] { "痛经" };
        app.saveUser();
        final Activity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        Screens.waitFor(() -> ((TextView) plan.findViewById(R.id.text_tasktitle2)).getText().length() > 0);
        // This screen also trades the trial uid for a server account.
        assertNotEquals("t1001", app.user.suid);
        assertEquals("腹部顺时针按摩", ((TextView) plan.findViewById(R.id.text_tasktitle)).getText().toString());
        assertEquals("红糖姜枣茶", ((TextView) plan.findViewById(R.id.text_tasktitle2)).getText().toString());
        // Every food name is followed by one space, including the last, so the trailing space is
        // expected.
        Screens.waitFor(() -> ((TextView) plan.findViewById(R.id.text_foods)).getText().toString().equals("红枣 菠菜 桂圆 "));
        plan.findViewById(R.id.btn_enter).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldPlanWithoutNetworkGoesHome() throws Exception {
        Screens.trialSession();
        // A null active network makes the device report that it is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        // Runs the queued work in which the offline plan sends the user home.
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void constellationsStartOnTheirDays() {
        // The list starts at 双鱼座, and each sign's time reads month.day-month.day.
        List<Constellation> signs = DeviceUtil.getConstellations(3, 20, 12, 22, 3, 21);
        assertEquals("双鱼座 2.19-3.20 false", signs.get(0).constellation + " " + signs.get(0).time + " " + signs.get(0).mostLikely);
        assertEquals("白羊座 3.21-4.19 true", signs.get(1).constellation + " " + signs.get(1).time + " " + signs.get(1).mostLikely);
        // The range wraps across the year end, from 12.22 to 1.19.
        assertEquals("摩羯座 12.22-1.19", signs.get(10).constellation + " " + signs.get(10).time);
    }

    @Test
    public void welcomeShowsTheDialogAndPagesThenHome() {
        FragmentActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        // The welcome dialog is added under the tag "Welcome" and can be found once the looper has
        // been idled.
        DialogFragment dialog = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("Welcome");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        idle();
        // After the dialog is dismissed, this button leads straight to home.
        welcome.findViewById(R.id.lookrefermethod).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
