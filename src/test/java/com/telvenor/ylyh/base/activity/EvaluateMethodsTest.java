/*
 * Covers evaluating finished methods against the local backend. finish() opens a method's detail
 * page with the reminder extra and presses finish. fiveDaysOn then back-dates the first treatment
 * record so the evaluation screen sees it in an earlier phase. The tests fill the evaluation list
 * by walking its view tree with views(), submit it, and check that the local treatment records are
 * gone and that the server's comment list holds the rating. Reviews and replies are checked by
 * reopening the method's page, and comments() reads the same list straight from the server.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.dialog.EvaluateSuccessFragment;
import com.telvenor.ylyh.base.dialog.FinishMethodDialog;
import com.telvenor.ylyh.base.dialog.NoticeDialog;
import com.telvenor.ylyh.base.model.TreatmentComment;
import com.telvenor.ylyh.base.util.JsonUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * Evaluate methods: the last phases' finished methods with the symptoms they treat go to the
 * feedback; a finished method gets stars and a review; a comment gets a reply, a guest is sent to
 * the login entrance.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateMethodsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    /** Finishes the reminded method on its detail page; the dialog is left open. */
    private TreatmentActivity finish(Things method) throws Exception {
        Intent reminder = new Intent(YlyhApplication.getInstance(), TreatmentActivity.class).putExtra("things", method)
                .putExtra("notification", true);
        TreatmentActivity detail = Robolectric.buildActivity(TreatmentActivity.class, reminder).setup().get();
        // tagIds stays null until the page has loaded the method's tags, so finish is pressed only
        // after that.
        Screens.waitFor(() -> detail.tagIds != null);
        detail.findViewById(R.id.btn_finish).performClick();
        // The dialog appears asynchronously, so the helper returns once it is in the fragment
        // manager; callers decide whether to confirm it.
        Screens.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag(FinishMethodDialog.TAG) != null);
        return detail;
    }

    /** Five days on: the finish lies in the phases before today's. */
    private static void fiveDaysOn(YlyhApplication app) throws Exception {
        // Takes the first record returned, so each test keeps a single finished method in the
        // table.
        MyTreatmentRecord record = app.dbHelper.getMyTreatmentRecordDao().queryForAll().get(0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -5);
        // Written with the app's DATE_FORMAT, so it parses like a real finish time; the value is
        // five days before now.
        record.finishTime = AppConstants.DATE_FORMAT.format(day.getTime());
        record.peroid = 3;
        app.dbHelper.getMyTreatmentRecordDao().update(record);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void lastPhasesMethodsAndSymptomsAreEvaluated() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        app.user.ymType = "B";
        finish(MethodDetailTest.addMethod("pianfang", "p001", "红糖姜枣茶"));
        fiveDaysOn(app);

        Activity evaluate = Robolectric.buildActivity(EvaluateMethodActivity.class).setup().get();
        // every symptom must be answered first
        evaluate.findViewById(R.id.submitbutton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请填完所有的症状情况"));
        List<View> rows = new ArrayList<>();
        views(evaluate.findViewById(R.id.listviewExpandable), rows);
        int tags = 0, methods = 0;
        // Rows are told apart by type: each RadioGroup is one symptom's answer and each RatingBar
        // is one method's stars.
        for (View row : rows) {
            if (row instanceof RadioGroup) {
                ((RadioGroup) row).check(R.id.changegoodbutton);
                tags++;
            } else if (row instanceof RatingBar) {
                ((RatingBar) row).setRating(4);
                methods++;
            }
        }
        // The one finished method treats two symptoms, so two answer groups and one rating bar are
        // expected.
        assertEquals(2, tags);
        assertEquals(1, methods);
        evaluate.findViewById(R.id.submitbutton).performClick();
        Screens.waitFor(evaluate::isFinishing);

        // A successful submit removes the evaluated treatment records locally.
        assertEquals(0, app.dbHelper.getMyTreatmentRecordDao().countOf());
        // The first comment the server lists for p001 under comment type "2" carries the four
        // stars as the string "4".
        assertEquals("4", comments("p001", "2").comment.list.get(0).star);
    }

    /** A finished method that treats no symptom is still listed to be rated and submitted. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aMethodWithoutSymptomsIsEvaluated() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        app.user.ymType = "B";
        Intent reminder = new Intent(app, TreatmentActivity.class)
                .putExtra("things", MethodDetailTest.addMethod("jiankangrenwu", "j002", "补充叶酸")).putExtra("notification", true);
        // No finish dialog is waited for here; the test goes straight on to back-date the record.
        Robolectric.buildActivity(TreatmentActivity.class, reminder).setup().get().findViewById(R.id.btn_finish).performClick();
        fiveDaysOn(app);

        Activity evaluate = Robolectric.buildActivity(EvaluateMethodActivity.class).setup().get();
        List<View> rows = new ArrayList<>();
        views(evaluate.findViewById(R.id.listviewExpandable), rows);
        List<RatingBar> bars = new ArrayList<>();
        for (View row : rows) {
            if (row instanceof RatingBar) {
                bars.add((RatingBar) row);
            }
        }
        // With no symptom rows, the single rating bar is the only input.
        assertEquals(1, bars.size());
        bars.get(0).setRating(3);
        evaluate.findViewById(R.id.submitbutton).performClick();
        Screens.waitFor(evaluate::isFinishing);
        assertEquals(0, app.dbHelper.getMyTreatmentRecordDao().countOf());
    }

    @Test
    public void aFinishedMethodIsRatedAndItsReviewAnswered() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        app.user.email = "anna@example.com";
        Things method = MethodDetailTest.addMethod("yaoshan", "y001", "当归生姜羊肉汤");
        TreatmentActivity detail = finish(method);
        ((FinishMethodDialog) detail.getSupportFragmentManager().findFragmentByTag(FinishMethodDialog.TAG)).getView()
                .findViewById(R.id.btn_ok).performClick();

        // Confirming the finish dialog starts the rating screen, which is built from that started
        // intent.
        EvaluateMethodDetailActivity rate = Robolectric.buildActivity(EvaluateMethodDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((RatingBar) rate.findViewById(R.id.myRatingBar)).setRating(5);
        ((EditText) rate.findViewById(R.id.myevaluateContent)).setText("冬天喝很暖");
        rate.findViewById(R.id.ok).performClick();
        // The success dialog appears asynchronously after ok; its own OK then starts a screen
        // flagged isSuccess.
        Screens.waitFor(() -> rate.getSupportFragmentManager().findFragmentByTag(EvaluateSuccessFragment.TAG) != null);
        rate.getSupportFragmentManager().findFragmentByTag(EvaluateSuccessFragment.TAG).getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(shadowOf(rate).getNextStartedActivity().getBooleanExtra("isSuccess", false));

        // the review, opened from its row on the method's page, gets an answer; opened again it shows it
        EvaluateDetailActivity review = openReview(method);
        ((EditText) review.findViewById(R.id.edit_content)).setText("谢谢分享");
        review.findViewById(R.id.publishreplyBtn).performClick();
        Screens.waitFor(() -> MethodDetailTest.texts(review.findViewById(R.id.evaluatereplyList)).contains("谢谢分享"));
        // The server reports the reply count as a string, under comment type "3" for this method.
        assertEquals("1", comments("y001", "3").comment.list.get(0).replycount);
        // A second, freshly built review screen must also show the reply.
        EvaluateDetailActivity again = openReview(method);
        Screens.waitFor(() -> MethodDetailTest.texts(again.findViewById(R.id.evaluatereplyList)).contains("谢谢分享"));
    }

    /** Taps the method's first comment row on its page. */
    private static EvaluateDetailActivity openReview(Things method) throws Exception {
        // With the scanTreatment extra, the page lists the method's comments in evaluteList.
        Intent browse = new Intent(YlyhApplication.getInstance(), TreatmentActivity.class).putExtra("things", method)
                .putExtra("scanTreatment", true);
        TreatmentActivity page = Robolectric.buildActivity(TreatmentActivity.class, browse).setup().get();
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.evaluteList);
        Screens.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        EvaluateDetailActivity review = Robolectric.buildActivity(EvaluateDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The opened review must hold the text sent from the rating screen, ignoring surrounding
        // whitespace.
        assertEquals("冬天喝很暖", MethodDetailTest.texts(review.findViewById(R.id.publishContent)).trim());
        return review;
    }

    @Test
    public void aGuestIsSentToTheLoginEntranceToReply() throws Exception {
        Screens.trialSession();
        // An empty CommentList is enough, since only what a guest is offered is checked.
        Intent open = new Intent(YlyhApplication.getInstance(), EvaluateDetailActivity.class)
                .putExtra("comment", new com.telvenor.ylyh.base.model.CommentList());
        EvaluateDetailActivity review = Robolectric.buildActivity(EvaluateDetailActivity.class, open).setup().get();
        Screens.waitFor(() -> review.getSupportFragmentManager().findFragmentByTag(NoticeDialog.TAG) != null);
        review.getSupportFragmentManager().findFragmentByTag(NoticeDialog.TAG).getView().findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(review).getNextStartedActivity();
        assertEquals(LoginEntranceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showTry", false));
    }

    /** The method's comments as its detail page loads them. */
    private TreatmentComment comments(String id, String ctype) throws Exception {
        // The ID and comment type go into the query string unescaped, so the values passed must
        // already be URL-safe.
        URL url = new URL(backend.server.baseUrl() + "/dym/comment/list?treatment_id=" + id + "&ctype=" + ctype);
        // try-with-resources closes the Scanner and its stream; \A makes next() return the whole
        // body.
        try (Scanner in = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonUtil.getInstance().fromJson(in.next(), TreatmentComment.class);
        }
    }

    /**
     * Pre-order walk that adds the root and every descendant whether visible or not; unlike
     * texts(), nothing is skipped.
     */
    private static void views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
