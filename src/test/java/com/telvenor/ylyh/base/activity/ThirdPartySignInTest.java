/*
 * Follows a new user through QQ sign-in on RegisterActivity against the BackendRule server. The
 * first QQ click finds no account bound to the id, so the screen switches to its third-party form
 * without password fields. After the email and nickname are entered, registration leads to
 * PregnantDiseaseTestActivity and stores the uid, token and user. The session is then wiped, and a
 * second QQ click on a fresh RegisterActivity signs back in to the same uid and nickname.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new user signs in through a third party (the sign-in stand-in, then user/third). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void anUnboundQqIdRegistersAndThenSignsIn() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        // This class has no @Before, so the device setup is done here.
        Screens.onDevice();

        // not bound yet: the screen asks for email and nickname, with no password
        RegisterActivity register = RegisterLoginTest.fromEntrance();
        register.findViewById(R.id.btn_login_qq).performClick();
        // The third-party form shows third_success and hides the password block.
        assertEquals(View.VISIBLE, register.findViewById(R.id.third_success).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.passwordone).getVisibility());
        // The test waits for the screen's loaders to finish before it fills in the form.
        Screens.waitFor(() -> !register.getSupportLoaderManager().hasRunningLoaders());
        RegisterLoginTest.type(register, R.id.regtext_email, "lan@example.com");
        RegisterLoginTest.type(register, R.id.text_username, "小兰");
        register.findViewById(R.id.register_submit_button).performClick();
        assertEquals(PregnantDiseaseTestActivity.class.getName(),
                RegisterLoginTest.nextScreen(register).getComponent().getClassName());
        String uid = app.preferences.getUid();
        assertFalse(uid.isEmpty());
        assertFalse(app.preferences.getAccessToken().isEmpty());
        assertEquals(uid, app.user.suid);

        // The token, uid and user are all cleared, so the second sign-in has to restore each of
        // them from the server.
        app.preferences.setAccessToken("");
        app.preferences.setUid("");
        app.user = null;
        RegisterActivity signIn = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        signIn.findViewById(R.id.btn_login_qq).performClick();
        // The next screen is not checked; the call only waits until the sign-in has moved on or
        // finished.
        RegisterLoginTest.nextScreen(signIn);
        assertEquals(uid, app.preferences.getUid());
        assertFalse(app.preferences.getAccessToken().isEmpty());
        assertEquals("小兰", app.user.nickname);
    }
}
