/*
 * Drives the readiness-test flow end to end under Robolectric against the local backend from
 * BackendRule. Accounts are registered and scores posted over HTTP, then a signed-in user is
 * written into the application. Each screen is built from the intent its predecessor started: next
 * reads the queued intent and checks its target, open builds that screen, and back hands a
 * finished screen's result to its parent so the parent can move on. waitFor covers work done on
 * other threads by sleeping and draining the main looper in turns.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.dialog.RecordWeightFragment;
import com.telvenor.ylyh.base.dialog.TestCategory;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.view.ShowResultStatusView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Job: the disease-test gate. From the launcher, a signed-in user who has not taken the readiness
 * test goes through the disclaimer and the guide, the questionnaire, the diagnosis with the
 * server's percent and the preparation plan, and then home.
 */
@RunWith(RobolectricTestRunner.class)
public class DiseaseTestGateTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void tearDown() {
        // Each test gets a fresh application from Robolectric, so the helper that wrote this
        // test's user is closed here before the next one starts.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void gateLeadsThroughTestDiagnosisAndPlanToHome() throws Exception {
        Screens.onDevice();
        // Two other users' diagnosis scores: one above and one below this user's 95.
        post("/dym/record/percent", "test_score=97", register("a@example.com"));
        post("/dym/record/percent", "test_score=90", register("b@example.com"));
        String token = register("me@example.com");
        YlyhApplication app = YlyhApplication.getInstance();
        app.user = new User();
        // register() returns "token uid": word two becomes the suid and the stored uid, and word
        // one the access token.
        app.user.suid = token.split(" ")[1];
        app.user.nickname = "小花";
        app.user.birthday = "1990-01-01";
        app.user.lastYMDateStr = "20240101";
        app.user.ymCycle = 28;
        app.user.mensesDays = 5;
        app.user.ymType = "B";
        app.user.ymTest = "{\"2\":2,\"3\":1,\"8\":1,\"1\":1}";
        app.preferences.setUid(app.user.suid);
        app.preferences.setAccessToken(token.split(" ")[0]);
        // Saved before LoadingActivity starts, so the launcher already finds a signed-in user.
        app.saveUser();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoadingActivity.class);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // Drains the main looper so any start that LoadingActivity posted has run before next()
        // reads it.
        idle();
        IntentForResult toGate = next(loading, PregnantDiseaseTestActivity.class);
        Activity gate = open(toGate);

        View nextButton = gate.findViewById(R.id.nextbutton);
        // The next button stays disabled until the disclaimer checkbox is ticked.
        assertFalse(nextButton.isEnabled());
        ((CheckBox) gate.findViewById(R.id.checkreaded)).performClick();
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();
        IntentForResult toGuide = next(gate, GuideTestActivity.class);
        Activity guide = open(toGuide);
        guide.findViewById(R.id.starttest).performClick();
        // The guide has to finish with RESULT_OK, and delivering that result is what makes the
        // gate start the questionnaire checked below.
        back(guide, gate, toGuide);

        IntentForResult toTest = next(gate, PregnantTestActivity.class);
        FragmentActivity test = (FragmentActivity) open(toTest);
        test.findViewById(R.id.inputheight).performClick();
        idle();
        // Confirms the height picker at its starting value; with the weight picker below, this
        // gives the 160 and 55 asserted next.
        pick(test, TestCategory.TAG);
        test.findViewById(R.id.inputweight).performClick();
        idle();
        pick(test, RecordWeightFragment.TAG);
        assertEquals(160.0, app.user.height, 0);
        assertEquals(55.0, app.user.weight, 0);
        test.findViewById(R.id.lowerthreemonth).performClick();
        test.findViewById(R.id.submitbutton).performClick();
        assertTrue(DeviceUtil.isDiseaseTestDone());

        IntentForResult toDiagnosis = next(test, MyDiagnosisPageActivity.class);
        final Activity diagnosis = open(toDiagnosis);
        // One of the three scores is above this user's: the server says 33, the page shows 67.
        final ShowResultStatusView[] current = new ShowResultStatusView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All four status views are scanned on every poll; if more than one were marked,
                // the last in this order would be kept.
                for (int id : new int[] { R.id.bestStatus, R.id.goodStatus, R.id.normalStatus, R.id.badStatus }) {
                    ShowResultStatusView status = (ShowResultStatusView) diagnosis.findViewById(id);
                    if (status.showCurrentStatus) {
                        current[0] = status;
                    }
                }
                // False until one view is marked as the current status, so waitFor keeps sleeping
                // and idling.
                return current[0] != null;
            }
        });
        assertTrue(current[0].healthPercentText.getText().toString().contains("67"));

        diagnosis.findViewById(R.id.back_home).performClick();
        IntentForResult toPlan = next(diagnosis, PreparationPlanActivity.class);
        final Activity plan = open(toPlan);
        // Polls the child count of requiredMethod instead of waiting a fixed time for the plan to
        // fill it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) plan.findViewById(R.id.requiredMethod)).getChildCount() > 0;
            }
        });
        // the methods it stores are reminded at once
        assertTrue(alarmSet("DYM_TREATMENT"));
        // This button finishes the plan with RESULT_OK, which starts the unwinding below.
        plan.findViewById(R.id.hislifebutton).performClick();

        // Results go back innermost first: each parent that gets OK finishes with OK itself, so
        // the next back() call finds it finishing.
        back(plan, diagnosis, toPlan);
        back(diagnosis, test, toDiagnosis);
        back(test, gate, toTest);
        back(gate, loading, toGate);
        // LoadingActivity starts HomeActivity with a plain start once the gate's result reaches
        // it, so this reads the plain queue, not the for-result one.
        Intent home = shadowOf(loading).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("getmethod", false));
    }

    @Test
    public void aUserWithoutAMenstrualTypeResultTakesThatTestFirst() throws Exception {
        Screens.trialSession();
        // Repeats the first test's disclaimer and guide steps, but after the guide the gate must
        // start the menstrual-type questionnaire, not PregnantTestActivity.
        IntentForResult toGate = next(BasicPeriodInfoTest.launch(), PregnantDiseaseTestActivity.class);
        Activity gate = open(toGate);
        ((CheckBox) gate.findViewById(R.id.checkreaded)).performClick();
        gate.findViewById(R.id.nextbutton).performClick();
        IntentForResult toGuide = next(gate, GuideTestActivity.class);
        Activity guide = open(toGuide);
        guide.findViewById(R.id.starttest).performClick();
        back(guide, gate, toGuide);
        next(gate, YMFirstTestListActivity.class);
    }

    /** Registers an account with the backend; returns "token uid". */
    private String register(String email) throws Exception {
        // The password and nickname are fixed, so separate calls differ only by email.
        String reply = post("/dym/user/register", "email=" + email + "&password=secret1&nickname=n", null);
        return field(reply, "accesstoken") + " " + field(reply, "uid");
    }

    /**
     * Pulls one value out of a flat JSON reply with a regex. The leading .* is greedy, so the last
     * occurrence of the key wins, and the optional quote lets both quoted and bare values match.
     * Example: for {"accesstoken":"t9","uid":42}, "uid" gives 42 and "accesstoken" gives t9. If
     * the key is absent, nothing matches and the whole reply comes back unchanged.
     */
    private static String field(String json, String name) {
        return json.replaceAll(".*\"" + name + "\"\\s*:\\s*\"?([^\",}]*).*", "$1");
    }

    /**
     * setDoOutput makes this a POST. The token may be null, a "token uid" pair or a lone token,
     * because only the part before the first space is sent.
     */
    private String post(String path, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.baseUrl() + path)
                .openConnection();
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("token", token.split(" ")[0]);
        }
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes the Scanner return the whole body as one token; an empty body
        // makes next() throw.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** An alarm of the action is set. */
    static boolean alarmSet(String action) {
        AlarmManager alarms = (AlarmManager) YlyhApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Matches on the action of the intent saved in each scheduled alarm's PendingIntent, so
        // any alarm with that action counts, whatever its time.
        return shadowOf(alarms).getScheduledAlarms().stream()
                .anyMatch(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms, about ten seconds: the sleep lets background threads
        // finish, then idle() runs what they posted to the main thread.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more, so a condition that is still false after the last round fails the
        // test.
        assertTrue(condition.call());
    }

    private static IntentForResult next(Activity from, Class<?> expected) {
        idle();
        // Takes the oldest queued start-for-result, so calls must follow the order in which the
        // screens started activities.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static Activity open(IntentForResult started) throws Exception {
        // The class comes from the intent itself, so the built screen is the one that was
        // targeted, and it receives that intent's extras.
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, started.intent).setup().get();
        idle();
        return activity;
    }

    /** Confirms the picker dialog shown under the tag with its starting values. */
    private static void pick(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Clicks the dialog's own OK without changing any value.
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /** The finished screen hands its result to the screen that started it. */
    private static void back(Activity child, Activity parent, IntentForResult started) {
        assertTrue(child.isFinishing());
        // A screen that finished without RESULT_OK fails here rather than later in its parent.
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        // receiveResult looks up the request code recorded for the original intent and passes it,
        // with the child's result data, to the parent's onActivityResult.
        shadowOf(parent).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        idle();
    }
}
