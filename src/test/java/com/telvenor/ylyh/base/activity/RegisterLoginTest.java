/*
 * Drives registration, login, refusals and password recovery through RegisterActivity against the
 * BackendRule server. Its static helpers are shared with other tests. entrance and fromEntrance
 * reach RegisterActivity the way a new user does, and register and logIn fill the form and click
 * submit. nextScreen polls the main looper until the activity starts something or finishes.
 * fromAnotherPhone creates an account directly on the server, so login can be tested for an
 * account this device never made. Screens.onDevice runs before each test and gives the app a
 * device id and a Wi-Fi network.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.util.CryptoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** Register with email, nickname and password, log in with them; the refusals; forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void onDevice() throws Exception {
        // Besides setting ANDROID_ID and the active network, this resets AppSingletons, so no
        // application or database from an earlier test in the same JVM leaks in.
        Screens.onDevice();
    }

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void aNewUserRegistersFromTheEntranceThenLogsIn() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        RegisterActivity register = fromEntrance();
        // A brand-new account continues to PregnantDiseaseTestActivity; register returns the
        // intent that nextScreen caught.
        Intent next = register(register, "hong@example.com", "小红", "secret1");
        assertEquals(PregnantDiseaseTestActivity.class.getName(), next.getComponent().getClassName());
        String uid = app.preferences.getUid();
        // Registration has to leave the server's uid in preferences and the same value on the
        // in-memory user.
        assertFalse(uid.isEmpty());
        assertEquals(uid, app.user.suid);
        assertEquals("小红", app.user.nickname);

        // Emptying the token and dropping the user means the login below has to fetch both again
        // from the server.
        app.preferences.setAccessToken("");
        app.user = null;
        logIn("hong@example.com", "secret1");
        assertFalse(app.preferences.getAccessToken().isEmpty());
        assertEquals(uid, app.user.suid);
    }

    /** The daily-life login sends the email and password to the server and signs in. */
    @Test
    public void theDailyLifeLoginSignsIn() throws Exception {
        // Only the email goes in the form, and fromAnotherPhone appends the password; the address
        // is URL-encoded because the form is sent as an encoded body.
        fromAnotherPhone(backend, "email=yun%40example.com");
        DailyLifeLoginActivity login = Robolectric.buildActivity(DailyLifeLoginActivity.class).setup().get();
        type(login, R.id.text_email, "yun@example.com");
        type(login, R.id.text_password, "secret1");
        login.findViewById(R.id.login_submit_button).performClick();
        // This login screen finishes with RESULT_OK instead of starting another screen, so the
        // test waits for isFinishing.
        Screens.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(YlyhApplication.getInstance().preferences.getAccessToken().isEmpty());
    }

    @Test
    public void aLoginToAnAccountWithoutANicknameShowsTheNicknameScreenFirst() throws Exception {
        fromAnotherPhone(backend, "email=fang%40example.com");
        RegisterActivity login = fromEntrance();
        // An account created without a nickname sends the login to SetNickNameActivity first.
        assertEquals(SetNickNameActivity.class.getName(), logIn(login, "fang@example.com", "secret1").getComponent().getClassName());
        // the login stays under it for the nickname's result: the entrance opens no home over it
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLoginToAnAccountWithoutPeriodDataTakesHerEmailAndNickname() throws Exception {
        // made on another phone, which she left before the test
        fromAnotherPhone(backend, "email=lan%40example.com&nickname=" + URLEncoder.encode("小兰", "UTF-8"));
        YlyhApplication app = YlyhApplication.getInstance();
        // The entrance is kept so that the result of the login can be handed back to it later.
        Activity entrance = entrance();
        RegisterActivity login = fromEntrance(entrance);
        // The returned intent is what throughDisclaimer starts from.
        Intent next = logIn(login, "lan@example.com", "secret1");
        assertEquals("lan@example.com", app.user.email);
        assertEquals("小兰", app.user.nickname);

        // after the disclaimer and the test, home greets her by name, and the greeting opens nothing
        Activity gate = TryWithoutAccountTest.throughDisclaimer(next);
        // The intent the gate started is the test; its finished result is fed back to the gate.
        Intent testIntent = shadowOf(gate).getNextStartedActivity();
        shadowOf(gate).receiveResult(testIntent, Activity.RESULT_OK,
                shadowOf(TryWithoutAccountTest.takeTest(testIntent)).getResultIntent());
        // Results are passed up the chain by hand, each with RESULT_OK: from the test to the gate,
        // to the login, to the entrance, because Robolectric does not link activities that were
        // built separately.
        shadowOf(login).receiveResult(next, Activity.RESULT_OK, shadowOf(gate).getResultIntent());
        shadowOf(entrance).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        // Home is built from whatever the entrance starts once it has the login's result.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
        // The greeting is only checked at its start, including the full-width comma, so any text
        // after the name does not matter.
        assertTrue(HomeCycleTest.text(home, R.id.text_name).startsWith("Hi，小兰"));
        home.findViewById(R.id.text_name).performClick();
        // A null next activity shows that the tap on the name started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyNicknameIsRefused() throws Exception {
        // Built directly rather than through the entrance, since only the form's refusals are
        // tested here.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.regtext_email, "hong@example.com");
        register.findViewById(R.id.register_submit_button).performClick();
        // With only the email filled, the no_username toast is read without waiting, so this
        // refusal happens on the click itself.
        assertEquals(register.getString(R.string.no_username), ShadowToast.getTextOfLatestToast());

        type(register, R.id.text_email, "nobody@example.com");
        type(register, R.id.text_password, "secret1");
        register.findViewById(R.id.login_submit_button).performClick();
        // The unknown account is refused by the server; the test waits for the server's own
        // message as the latest toast.
        Screens.waitFor(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must leave the access token empty.
        assertEquals("", YlyhApplication.getInstance().preferences.getAccessToken());
    }

    @Test
    public void forgotPasswordSendsTheEmailToPasswordFind() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.forget_button).performClick();
        // The forget button starts ForgotPasswordActivity; that activity is built from this
        // intent.
        Intent intent = shadowOf(register).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        type(forgot, R.id.text_email, "nobody@example.com");
        // The address is not registered, so the server answers with its not-registered message,
        // which the wait below looks for.
        forgot.findViewById(R.id.forget_submit_button).performClick();
        // the server looked the address up
        Screens.waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An account made by the app of another device, which sends the password secret1 as the login does. */
    static JsonNode fromAnotherPhone(BackendRule backend, String form) throws Exception {
        // Posts the form plus the password "secret1", encrypted twice and then URL-encoded, to the
        // register path and returns the server's JSON answer.
        return Partners.call(backend, "/dym/user/register", form + "&password="
                + URLEncoder.encode(CryptoUtil.encrypt(CryptoUtil.encrypt("secret1")), "UTF-8"), null);
    }

    /** A new user's start: the launcher opens the entrance. */
    static Activity entrance() {
        // launch() returns the launcher activity; for a new user the activity it starts is the
        // entrance, which is then set up.
        return Robolectric.buildActivity(LoginEntranceActivity.class,
                shadowOf(BasicPeriodInfoTest.launch()).getNextStartedActivity()).setup().get();
    }

    /** A new user's start: the launcher opens the entrance, whose login opens RegisterActivity. */
    static RegisterActivity fromEntrance() {
        return fromEntrance(entrance());
    }

    /** The entrance's login opens RegisterActivity. */
    static RegisterActivity fromEntrance(Activity entrance) {
        // Clicking the entrance's login button starts RegisterActivity, which is built from the
        // started intent.
        entrance.findViewById(R.id.welcome_btn_login).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
    }

    /** Registers with email, nickname and password; returns the screen that follows. */
    static Intent register(RegisterActivity register, String email, String nickname, String password) throws InterruptedException {
        type(register, R.id.regtext_email, email);
        type(register, R.id.text_username, nickname);
        type(register, R.id.regtext_password, password);
        // Both password fields get the same value so that the confirmation matches.
        type(register, R.id.text_password_confirm, password);
        register.findViewById(R.id.register_submit_button).performClick();
        return nextScreen(register);
    }

    /** Logs in on a new RegisterActivity and waits for the screen that follows. */
    static void logIn(String email, String password) throws InterruptedException {
        // The intent of the next screen is discarded; callers only need the session the login
        // leaves behind.
        logIn(Robolectric.buildActivity(RegisterActivity.class).setup().get(), email, password);
    }

    /** Logs in on the screen; returns the screen that follows (null when it just finishes). */
    static Intent logIn(RegisterActivity login, String email, String password) throws InterruptedException {
        type(login, R.id.text_email, email);
        type(login, R.id.text_password, password);
        login.findViewById(R.id.login_submit_button).performClick();
        return nextScreen(login);
    }

    /**
     * Sets the text directly, with no key events; the view found by the id has to be an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Intent nextScreen(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda store the intent it polled, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so it is captured in
        // the same poll that tests it. If the activity finishes without starting anything, the
        // result is null. waitFor fails after 500 tries spaced 20 ms apart.
        Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null || activity.isFinishing());
        return next[0];
    }
}
