/*
 * Checks the efforts review and the screens it opens, all against the local backend from
 * BackendRule. Before each test, signedInUser registers three accounts and posts a menstrual-type
 * score for each. It then stores the third account as the signed-in user with type "B" and one
 * serious tag, both in memory and through saveUser. The tests build screens directly from intents,
 * click through them, and read back the in-memory user, the database, the server and the recorded
 * shares. The helpers open and back chain screens started for a result, texts flattens the visible
 * text, and get and post talk to the server.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.dialog.ShareDialog;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.test.TestItemViewHolder;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Jobs of the efforts review (opened from home's menu): the user's reviews, the menstrual-type
 * result with the server's percent and its share, the retest, the readiness diagnosis opened again
 * and the health targets.
 */
@RunWith(RobolectricTestRunner.class)
public class EffortsReviewTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Assigned in signedInUser before every test; tearDown uses it to close the database.
     */
    YlyhApplication app;
    /**
     * The access token alone, without the uid; get() sends it as the token header.
     */
    String token;

    @Before
    public void signedInUser() throws Exception {
        Screens.onDevice();
        // Two other users' latest menstrual-type scores, one above and one below this user's 95.
        post("/dym/record/ymtest", "data=[{\"testTime\":1,\"totalScore\":\"97\"}]", register("a@example.com"));
        post("/dym/record/ymtest", "data=[{\"testTime\":1,\"totalScore\":\"90\"}]", register("b@example.com"));
        String[] me = register("me@example.com").split(" ");
        token = me[0];
        // This user's own 95 is posted as well, so the server has three latest scores to compare.
        post("/dym/record/ymtest", "data=[{\"testTime\":1,\"totalScore\":\"95\"}]", token);
        app = YlyhApplication.getInstance();
        app.user = new User();
        app.user.suid = me[1];
        app.user.nickname = "小花";
        app.user.birthday = "1990-01-01";
        app.user.lastYMDateStr = "20240101";
        app.user.ymCycle = 28;
        app.user.mensesDays = 5;
        app.user.ymType = "B";
        app.user.ymTest = "{\"2\":2,\"3\":1,\"8\":1,\"1\":1}";
        app.user.seriousTagIDs = new int[] { 2 };
        app.preferences.setUid(app.user.suid);
        app.preferences.setAccessToken(token);
        app.saveUser();
    }

    @After
    public void tearDown() {
        app.dbHelper.close();
    }

    /** Home's menu opens the review ("home_menu_review"). */
    private MattersandtagReviewActivity review() {
        // Built from a plain intent with no extras.
        Intent intent = new Intent(app, MattersandtagReviewActivity.class);
        return Robolectric.buildActivity(MattersandtagReviewActivity.class, intent).setup().get();
    }

    @Test
    public void reviewCountsTheFinishedMethodsTagsAndOpensTargetsAndResult() throws Exception {
        // The user finishes a method (tags 1 经量多 and 4 周期不准) on its page.
        Intent method = new Intent(app, TreatmentActivity.class).putExtra("things", MethodDetailTest.addMethod("pianfang", "p001", "红糖姜枣茶"));
        TreatmentActivity detail = Robolectric.buildActivity(TreatmentActivity.class, method).setup().get();
        // Waits until the method's content is shown before pressing finish.
        Screens.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.method_content)).getChildCount() > 0);
        detail.findViewById(R.id.btn_finish).performClick();

        MattersandtagReviewActivity review = review();
        // texts() returns visible strings in layout order; the check needs both tag names and a
        // count of one, and no count of zero anywhere.
        List<String> texts = texts(review.findViewById(R.id.mattersReviewlistview));
        // Passing the whole list as the message shows everything that was found when the check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("经量多", "周期不准", "1次")) && !texts.contains("0次"));

        review.findViewById(R.id.selectmytartgetagain).performClick();
        IntentForResult targets = shadowOf(review).getNextStartedActivityForResult();
        assertEquals(HealthTargetActivity.class.getName(), targets.intent.getComponent().getClassName());
        // The targets screen must be told to clear the stored methods; the last test covers what
        // it does next.
        assertTrue(targets.intent.getBooleanExtra("clear_method", false));
        review.findViewById(R.id.selectmyymtest).performClick();
        // Outside the preparation mode this button opens the menstrual-type result; the fourth
        // test covers the other branch.
        assertEquals(YMResultActivity.class.getName(),
                shadowOf(review).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void resultShowsTheTypeAndServerPercentSharesAndLeadsToTargets() throws Exception {
        MattersandtagReviewActivity review = review();
        review.findViewById(R.id.selectmyymtest).performClick();
        // open() builds the result from the review's own intent, so any extras the review set
        // reach it.
        final FragmentActivity result = (FragmentActivity) open(shadowOf(review).getNextStartedActivityForResult());
        assertEquals("血瘀", ((TextView) result.findViewById(R.id.resultTypeText)).getText().toString());
        // The heading is looked for anywhere in the visible window, not in one particular view.
        assertTrue(texts(result.getWindow().getDecorView()).contains("什么是血瘀？"));
        // One of the three scores is above this user's: the server says 33, the page shows 67%.
        Screens.waitFor(() -> "67%".equals(((TextView) result.findViewById(R.id.percentNumber)).getText().toString()));

        // Cleared first so that only the share made below is checked.
        UMServiceFactory.SHARES.clear();
        result.findViewById(R.id.header_btn_share_right).performClick();
        idle();
        // idle() has let the dialog's fragment transaction commit, so it can be found by its tag.
        DialogFragment share = (DialogFragment) result.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG);
        share.getView().findViewById(R.id.sina_share).performClick();
        idle();
        assertTrue(UMServiceFactory.SHARES.toString(), UMServiceFactory.SHARES.toString().contains("我是血瘀型月经，"));

        // The result opened from the review offers the retest; opened as the test's result, the
        // targets, because the user has tested symptoms.
        Intent fresh = new Intent(app, YMResultActivity.class).putExtra("tizhicode", "B").putExtra("score", 95.0);
        Activity first = Robolectric.buildActivity(YMResultActivity.class, fresh).setup().get();
        first.findViewById(R.id.result_first).performClick();
        assertEquals(HealthTargetActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void retestReplacesTheTypeKeepsTheRecordAndUploadsIt() throws Exception {
        MattersandtagReviewActivity review = review();
        review.findViewById(R.id.selectmyymtest).performClick();
        IntentForResult toResult = shadowOf(review).getNextStartedActivityForResult();
        Activity result = open(toResult);
        // The retest button finishes the result with RESULT_OK; back() delivers it, and the review
        // answers by starting the questionnaire.
        result.findViewById(R.id.result_rester).performClick();
        back(result, review, toResult);
        IntentForResult toTest = shadowOf(review).getNextStartedActivityForResult();
        YMFirstTestListActivity test = (YMFirstTestListActivity) open(toTest);

        // "Never" everywhere: no sign gives the balanced type Z.
        ExpandableListView list = (ExpandableListView) test.findViewById(R.id.list_test);
        // The loop ends only when currentRow returns null, so each radio1 click must move the list
        // on to the next unanswered row.
        for (TestItemViewHolder row = TryWithoutAccountTest.currentRow(list); row != null; row = TryWithoutAccountTest.currentRow(list)) {
            row.radioGroup.findViewById(R.id.radio1).performClick();
        }
        // Scrolls to the last item so the birthday, cycle and menses fields are laid out before
        // they are tapped.
        list.setSelection(list.getCount() - 1);
        idle();
        // Each call taps a field and confirms the dialog under the given tag at its starting
        // value; submit is checked as enabled only after all four.
        TryWithoutAccountTest.pick(test, R.id.layout_birthday, com.telvenor.ylyh.base.dialog.CycleRangeDialog.TAG);
        TryWithoutAccountTest.pick(test, R.id.layout_last_menarche, com.telvenor.ylyh.base.dialog.BirthdayPickerDialog.TAG);
        TryWithoutAccountTest.pick(test, R.id.layout_menstrual_cycle, com.telvenor.ylyh.base.dialog.CyclePickerDialog.TAG);
        TryWithoutAccountTest.pick(test, R.id.layout_mensesday, com.telvenor.ylyh.base.dialog.CyclePickerDialog.TAG);
        assertTrue(test.findViewById(R.id.btn_submit).isEnabled());
        test.findViewById(R.id.btn_submit).performClick();
        // Advances the main looper's clock by two seconds, so work posted with a delay after
        // submit also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        back(test, review, toTest);
        // Once it receives the questionnaire's OK, the review finishes too.
        assertTrue(review.isFinishing());

        // Three places must agree: the in-memory user, the user row in the database and the newest
        // test record.
        assertEquals("Z", app.user.ymType);
        assertEquals("Z", app.dbHelper.getUserDao().queryForId(app.user.suid).ymType);
        List<MyTestRecord> records = app.dbHelper.getMyTestRecordDao().queryForEq("uid", app.user.suid);
        // The last record returned for this uid is taken as the newest one.
        assertEquals("Z", records.get(records.size() - 1).tizhiCode);
        // The total score is stored as text, so it is compared as the string "100.0".
        assertEquals("100.0", records.get(records.size() - 1).totalScore);
        // Home uploads the user's type ("uploaduser").
        Robolectric.buildService(UploadService.class, new Intent(app, UploadService.class).putExtra("upload", "uploaduser"))
                .create().startCommand(0, 1);
        // get() returns "" on any error, so a failed request just makes waitFor poll again until
        // the server's info holds the quoted "Z".
        Screens.waitFor(() -> get("/dym/record/getinfo").contains("\"Z\""));
    }

    @Test
    public void reviewInThePreparationModeOpensTheDiagnosisOfTheStoredAnswers() throws Exception {
        // The wish 准备要宝宝 (isPregnant) puts the user in the preparation mode; with no readiness
        // test yet, 重新测试 takes her to it.
        app.user.isPregnant = true;
        // saveUser stores the flag along with the in-memory change.
        app.saveUser();
        MattersandtagReviewActivity untested = review();
        untested.findViewById(R.id.selectmyymtest).performClick();
        assertEquals(PregnantDiseaseTestActivity.class.getName(),
                shadowOf(untested).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The readiness test stored a bad habit and no stress.
        StatusCache.getInstance().saveTestResult(new int[] { 205, 219 }, 160, 55);
        MattersandtagReviewActivity review = review();
        review.findViewById(R.id.selectmyymtest).performClick();
        final Activity diagnosis = open(shadowOf(review).getNextStartedActivityForResult());
        // Polls until the page has enabled back_home and put content into fragmentContent.
        Screens.waitFor(() -> diagnosis.findViewById(R.id.back_home).isEnabled()
                && ((ViewGroup) diagnosis.findViewById(R.id.fragmentContent)).getChildCount() > 0);
        // Opened from the review, the diagnosis hides back_home, unlike the gate flow where it
        // leads on to the plan.
        assertEquals(View.GONE, diagnosis.findViewById(R.id.back_home).getVisibility());
        ((android.widget.RadioButton) diagnosis.findViewById(R.id.habitButton)).setChecked(true);
        idle();
        assertTrue(texts(diagnosis.findViewById(R.id.fragmentContent)).toString().contains("吸烟"));
        // Neither the stress without problems nor the menstrual type shows "null" or the marker.
        for (int button : new int[] { R.id.pressureButton, R.id.pregnantButton }) {
            ((android.widget.RadioButton) diagnosis.findViewById(button)).setChecked(true);
            idle();
            String shown = texts(diagnosis.findViewById(R.id.fragmentContent)).toString();
            assertTrue(shown, !shown.contains("null") && !shown.contains("亖兲"));
        }
        // The loop leaves the second button's tab selected, so this reads that tab; the "\n"
        // requires both sentences to sit in one view, separated by a line break.
        assertTrue(texts(diagnosis.findViewById(R.id.fragmentContent)).toString().contains("暗红有块。\n经期注意保暖"));
    }

    @Test
    public void targetsOpenTheStoreWithTheChosenCodesAfterClearingTheMethods() throws Exception {
        Intent intent = new Intent(app, HealthTargetActivity.class).putExtra("clear_method", true);
        Activity targets = Robolectric.buildActivity(HealthTargetActivity.class, intent).setup().get();
        ViewGroup boxes = (ViewGroup) targets.findViewById(R.id.targetlayout);
        // The first checkbox's tag holds the target code that must travel to the store; for
        // example, a tag of 3 must give target [3] and selecttag "[3]".
        CheckBox box = (CheckBox) boxes.getChildAt(0);
        box.performClick();
        targets.findViewById(R.id.btn_ok).performClick();
        IntentForResult store = shadowOf(targets).getNextStartedActivityForResult();
        assertEquals(TreatmentStoreListActivity.class.getName(), store.intent.getComponent().getClassName());
        assertTrue(store.intent.getBooleanExtra("getDefault", false));
        // The tag is an Integer and is unboxed to compare with the first element of the int array.
        assertEquals((int) (Integer) box.getTag(), store.intent.getIntArrayExtra("target")[0]);
        assertEquals("[" + box.getTag() + "]", store.intent.getStringExtra("selecttag"));

        // An OK result with no data intent is enough for the targets screen to finish with OK too.
        shadowOf(targets).receiveResult(store.intent, Activity.RESULT_OK, null);
        assertTrue(targets.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(targets).getResultCode());
    }

    /**
     * Depth-first collection of the text a user can see. A view that is not VISIBLE is skipped
     * along with its whole subtree, and any TextView, including buttons, checkboxes and edit
     * fields, adds its text when that text is not empty. A parent comes before its children, which
     * come in child order.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void idle() {
        // Runs everything now due on the paused main looper, but not tasks scheduled for a later
        // time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity open(IntentForResult started) throws Exception {
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, started.intent).setup().get();
        idle();
        return activity;
    }

    private static void back(Activity child, Activity parent, IntentForResult started) {
        assertTrue(child.isFinishing());
        // A child that did not finish with RESULT_OK fails here; otherwise its result data goes to
        // the parent under the request recorded for the original intent.
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        shadowOf(parent).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        idle();
    }

    /** Registers an account with the backend; returns "token uid". */
    private String register(String email) throws Exception {
        // Only the email differs between calls; the reply is reduced to "token uid".
        String reply = post("/dym/user/register", "email=" + email + "&password=secret1&nickname=n", null);
        return field(reply, "accesstoken") + " " + field(reply, "uid");
    }

    private static String field(String json, String name) {
        // The greedy leading .* picks the last occurrence of the key; for {"uid":42} and "uid" it
        // gives 42, and a missing key returns the reply unchanged.
        return json.replaceAll(".*\"" + name + "\"\\s*:\\s*\"?([^\",}]*).*", "$1");
    }

    private String get(String path) {
        // Any failure yields "", including a non-2xx reply (getInputStream throws) or an empty
        // body (next() throws), and callers treat that as not ready yet.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.baseUrl() + path).openConnection();
            connection.setRequestProperty("token", token);
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    private String post(String path, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        if (token != null) {
            // Splitting on the space accepts either a "token uid" pair from register() or the bare
            // token field.
            connection.setRequestProperty("token", token.split(" ")[0]);
        }
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
