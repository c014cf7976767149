package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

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

/** Job 3: sign in through a third party (the sign-in stand-in, then user/third). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void anUnboundSinaIdRegistersAndThenSignsIn() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();

        // not bound yet: the screen asks for email and nickname, with no password
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_login_sina).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.third_success).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.passwordone).getVisibility());
        RegisterLoginTest.type(register, R.id.regtext_email, "lan@example.com");
        RegisterLoginTest.type(register, R.id.text_username, "小兰");
        register.findViewById(R.id.register_submit_button).performClick();
        RegisterLoginTest.nextScreen(register);
        String uid = app.preferences.getUid();
        assertNotEquals("t1001", uid);

        app.preferences.setAccessToken("");
        app.preferences.setUid("");
        app.user = null;
        RegisterActivity signIn = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        signIn.findViewById(R.id.btn_login_sina).performClick();
        RegisterLoginTest.nextScreen(signIn);
        assertEquals(uid, app.preferences.getUid());
        assertFalse(app.preferences.getAccessToken().isEmpty());
        assertEquals("小兰", app.user.nickname);
    }
}
