package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: register with email, nickname and password, log in with them; the refusals; forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void onDevice() throws Exception {
        Screens.onDevice();
    }

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void registerThenLogInStoresTheSessionAndLoadsTheUserBack() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.regtext_email, "hong@example.com");
        type(register, R.id.text_username, "小红");
        type(register, R.id.regtext_password, "secret1");
        type(register, R.id.text_password_confirm, "secret1");
        register.findViewById(R.id.register_submit_button).performClick();
        Intent next = nextScreen(register);
        assertEquals(PregnantDiseaseTestActivity.class.getName(), next.getComponent().getClassName());
        String uid = app.preferences.getUid();
        assertNotEquals("t1001", uid);
        assertEquals(uid, app.user.suid);
        assertEquals("小红", app.user.nickname);

        app.preferences.setAccessToken("");
        app.user = null;
        RegisterActivity login = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(login, R.id.text_email, "hong@example.com");
        type(login, R.id.text_password, "secret1");
        login.findViewById(R.id.login_submit_button).performClick();
        nextScreen(login);
        assertFalse(app.preferences.getAccessToken().isEmpty());
        assertEquals(uid, app.user.suid);
        assertEquals("小红", app.user.nickname);
        assertEquals("19900501", app.user.birthday.replace("-", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyNicknameIsRefused() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.regtext_email, "hong@example.com");
        register.findViewById(R.id.register_submit_button).performClick();
        assertEquals(register.getString(R.string.no_username), ShadowToast.getTextOfLatestToast());

        type(register, R.id.text_email, "nobody@example.com");
        type(register, R.id.text_password, "secret1");
        register.findViewById(R.id.login_submit_button).performClick();
        Screens.waitFor(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", YlyhApplication.getInstance().preferences.getAccessToken());
    }

    @Test
    public void forgotPasswordSendsTheEmailToPasswordFind() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.forget_button).performClick();
        Intent intent = shadowOf(register).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        type(forgot, R.id.text_email, "nobody@example.com");
        forgot.findViewById(R.id.forget_submit_button).performClick();
        // the server looked the address up
        Screens.waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null || activity.isFinishing());
        return next[0];
    }
}
