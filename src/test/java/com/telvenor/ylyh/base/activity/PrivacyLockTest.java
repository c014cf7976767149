/*
 * Exercises the privacy-code lock in two flows against the server that BackendRule provides. The
 * first stores a code on a trial session and lets LoadingActivity start PrivacyPasswordActivity.
 * It types a wrong code and then the right one, and hands the lock's result back to the loading
 * screen, which then starts another screen. The second registers and logs in a real account so
 * that the forgotten-code dialog can check the login password, then expects the stored code to be
 * emptied and RESULT_OK with "passwordright" set.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.dialog.AlertLoginFragment;
import com.telvenor.ylyh.base.util.CryptoUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** With a privacy code set, the start asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyLockTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        // Runs after each test so that the database helper the test opened through the application
        // is closed before the next test starts.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void theStartAsksForTheCodeRefusesAWrongOneAndGoesOnWithTheRightOne() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        // The code is stored encrypted twice, the same nesting that fromAnotherPhone uses for
        // passwords; the "2580" typed below has to match it for the lock to open.
        app.preferences.setPrivacyCode(CryptoUtil.encrypt(CryptoUtil.encrypt("2580")));

        // setup() takes the activity through create, start and resume; with a privacy code
        // present, the first screen it starts is expected to be the lock.
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent ask = shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(PrivacyPasswordActivity.class.getName(), ask.getComponent().getClassName());

        // The lock is built from the very intent the loading screen started, so its result can
        // later be routed back to that same request.
        PrivacyPasswordActivity lock = Robolectric.buildActivity(PrivacyPasswordActivity.class, ask).setup().get();
        RegisterLoginTest.type(lock, R.id.passwordtext, "1111");
        lock.findViewById(R.id.privacyok).performClick();
        assertEquals(lock.getString(R.string.unlockerror), ShadowToast.getTextOfLatestToast());
        // A wrong code only shows the unlockerror toast; the lock stays open for another try.
        assertFalse(lock.isFinishing());

        RegisterLoginTest.type(lock, R.id.passwordtext, "2580");
        lock.findViewById(R.id.privacyok).performClick();
        assertTrue(lock.isFinishing());
        // Robolectric does not pass results between separately built activities, so the lock's
        // result code and intent are delivered to the loading screen by hand.
        shadowOf(loading.get()).receiveResult(ask, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        // Idling runs any main-looper work that the delivered result queued before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(loading.get()).getNextStartedActivity() != null);
    }

    @Test
    public void forgotCodeIsClearedWithTheLoginPassword() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        // she registers, and a login loads her user back from the server
        RegisterLoginTest.register(Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                "hong@example.com", "小红", "secret1");
        // Clearing the token and the in-memory user makes the login below load the user back from
        // the server instead of reusing what registration left.
        app.preferences.setAccessToken("");
        app.user = null;
        RegisterLoginTest.logIn("hong@example.com", "secret1");
        // The code is set only after the login, so that the lock built next has a code to guard
        // and the account has a password to check against.
        app.preferences.setPrivacyCode(CryptoUtil.encrypt(CryptoUtil.encrypt("2580")));

        // Built without an intent, so the result is read straight off the lock's shadow instead of
        // being delivered to a caller.
        PrivacyPasswordActivity lock = Robolectric.buildActivity(PrivacyPasswordActivity.class).setup().get();
        lock.findViewById(R.id.privacyforget).performClick();
        // Idling lets the click's fragment transaction commit, so the dialog can be found by its
        // TAG.
        shadowOf(Looper.getMainLooper()).idle();
        AlertLoginFragment forgot = (AlertLoginFragment) lock.getSupportFragmentManager()
                .findFragmentByTag(AlertLoginFragment.TAG);
        ((android.widget.EditText) forgot.getView().findViewById(R.id.text_password)).setText("secret1");
        forgot.getView().findViewById(R.id.btn_ok).performClick();

        // The latest toast serves as the failure message, so a refusal shows why the stored
        // privacy password was not emptied.
        assertEquals(ShadowToast.getTextOfLatestToast(), "", app.preferences.getPrivacyPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(shadowOf(lock).getResultIntent().getBooleanExtra("passwordright", false));
    }
}
