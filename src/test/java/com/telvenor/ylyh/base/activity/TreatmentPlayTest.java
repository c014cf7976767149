/*
 * Plays treatments with TreatmentPlayActivity on a trial session. Robolectric's paused main looper
 * is advanced by exact durations, so the step timers fire without real waiting. The first test
 * opens the player as a reminder would and checks the fetched two-step text, the sound at the step
 * change, and the finish that returns home. It then runs UploadService by hand to log the record,
 * checks the review's count, and pulls the method's use count back from the server. The second
 * test shows a reminder stopping at the privacy lock first. The third compares a player opened
 * while browsing, which stays at its end, with one opened from the detail page, whose result
 * records the treatment.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.CryptoUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Play a treatment: the reminder opens the player, whose steps (fetched) count down and
 * ring; the step list opens; the finish, with the method's name, is logged to the server and counted in the
 * review, and the method's count comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class TreatmentPlayTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void theRemindedTreatmentIsPlayedToItsEndAndLogged() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        // Adds treatment t001 with its method name; the returned Things is used at the end to look
        // up the use count by id.
        Things method = MethodDetailTest.addMethod("treatment", "t001", "按揉三阴交");

        // the reminder's tap, as AlarmReceiver builds it for a "treatment"
        Intent reminder = new Intent(app, TreatmentPlayActivity.class).putExtra("treatmentID", "t001").putExtra("notification", true);
        TreatmentPlayActivity play = Robolectric.buildActivity(TreatmentPlayActivity.class, reminder).setup().get();
        TextView header = play.findViewById(R.id.header_title);
        TextView time = play.findViewById(R.id.text_time);
        // The steps are fetched, so the test waits for the header to show step one of two.
        Screens.waitFor(() -> "第1步 / 共2步".equals(header.getText().toString()));
        assertEquals("找到内踝尖上三寸处的三阴交。", ((TextView) play.findViewById(R.id.text_detail)).getText().toString());
        assertEquals("最后一次，30秒", time.getText().toString());

        // Tapping the time opens the step list in MethodDetailActivity.
        play.findViewById(R.id.text_time).performClick();
        assertEquals(MethodDetailActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());

        // 31 seconds covers the 30-second first step plus one tick: the ok sound has played and
        // the header has moved to step two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(shadowOf(play.soundPool).wasResourcePlayed(R.raw.ok));
        assertEquals("第2步 / 共2步", header.getText().toString());
        // One more second is enough for the second step's countdown label to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("还剩1次，本次89秒", time.getText().toString());
        // A further 181 seconds runs the second step to its end; the player finishes and starts
        // home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(play.isFinishing());
        Intent toHome = shadowOf(play).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());

        // leaving home, the background sync logs the finish; the method's details bring its count of users
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().pause().stop().get();
        Intent upload;
        // Started services are taken one at a time until the background upload turns up.
        do {
            upload = shadowOf(home).getNextStartedService();
        } while (!"uploaddata_background".equals(upload.getStringExtra("upload")));
        // buildIntentService with handleIntent runs the upload on the test thread, so its database
        // writes are done when the call returns.
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
        MyTreatmentRecord record = app.dbHelper.getMyTreatmentRecordDao().queryForAll().get(0);
        assertEquals("t001", record.treatmentID);
        assertEquals("按揉三阴交", record.methodName);
        assertEquals("[2, 5]", java.util.Arrays.toString(record.methodTagID));
        // A has_local_change of 0 shows that the sync cleared the record's pending flag.
        assertEquals(0, record.has_local_change);
        // 我的努力总结 counts it
        MattersandtagReviewActivity review = Robolectric.buildActivity(MattersandtagReviewActivity.class).setup().get();
        assertTrue(EffortsReviewTest.texts(review.findViewById(R.id.mattersReviewlistview)).contains("1次"));
        // The records are uploaded first, so that the details fetched next already include this
        // finish in the method's useCount.
        Intent things = new Intent(app, UploadService.class).putExtra("upload", "uploaddata");
        Robolectric.buildIntentService(UploadService.class, things).create().handleIntent();
        Intent details = new Intent(app, UploadService.class).putExtra("upload", "getthingsdetail");
        Robolectric.buildIntentService(UploadService.class, details).create().handleIntent();
        // useCount is stored as text, so it is compared with "1".
        assertEquals("1", app.dbHelper.getThingsDao().queryForId(method.id).useCount);
    }

    /** With a privacy code set, the reminder's player first asks for it. */
    @Test
    public void theRemindedPlayerAsksForThePrivacyCode() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        // The code is set after the session exists, so the player finds it at start.
        app.preferences.setPrivacyCode(CryptoUtil.encrypt(CryptoUtil.encrypt("2580")));
        Intent reminder = new Intent(app, TreatmentPlayActivity.class).putExtra("treatmentID", "t001").putExtra("notification", true);
        TreatmentPlayActivity play = Robolectric.buildActivity(TreatmentPlayActivity.class, reminder).setup().get();
        // The privacy lock is the first thing the reminded player starts.
        assertEquals(PrivacyPasswordActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }

    /** Browsing, the player stays at its end; from the detail page its end finishes the method there. */
    @Test
    public void onlyOutsideBrowsingThePlayersEndFinishesTheMethod() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        Things method = MethodDetailTest.addMethod("treatment", "t003", "腹部顺时针按摩");
        // The scanTreatment extra marks this detail page as being browsed.
        Intent browse = new Intent(app, TreatmentActivity.class).putExtra("things", method).putExtra("scanTreatment", true);
        TreatmentActivity browsing = Robolectric.buildActivity(TreatmentActivity.class, browse).setup().get();
        browsing.findViewById(R.id.btn_play).performClick();
        TreatmentPlayActivity play = Robolectric.buildActivity(TreatmentPlayActivity.class,
                shadowOf(browsing).getNextStartedActivity()).setup().get();
        // The test waits until the steps are loaded, so the time advanced below really plays them.
        Screens.waitFor(() -> play.steps != null);
        // Thirty minutes is far more than all the steps last, yet the browsing player must not
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse(play.isFinishing());

        // Without scanTreatment this is the ordinary detail page, whose player is expected to
        // finish.
        Intent reminded = new Intent(app, TreatmentActivity.class).putExtra("things", method);
        TreatmentActivity detail = Robolectric.buildActivity(TreatmentActivity.class, reminded).setup().get();
        detail.findViewById(R.id.btn_play).performClick();
        Intent toPlay = shadowOf(detail).getNextStartedActivity();
        TreatmentPlayActivity played = Robolectric.buildActivity(TreatmentPlayActivity.class, toPlay).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(played.isFinishing());
        // The player's result code goes back to the detail page with no data, and the detail page
        // records the treatment.
        shadowOf(detail).receiveResult(toPlay, shadowOf(played).getResultCode(), null);
        assertEquals("t003", app.dbHelper.getMyTreatmentRecordDao().queryForAll().get(0).treatmentID);
    }
}
