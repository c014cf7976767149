/*
 * Builds HomeActivity for a signed-in trial user whose period began two days earlier. It checks
 * the greeting, the phase line, the countdown to the ovulation phase and the pregnancy-probability
 * text. The user's fields are saved and the uid stored in preferences before home is built,
 * because home reads both on creation.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home greets the signed-in user and shows today's phase from her period. */
@RunWith(RobolectricTestRunner.class)
public class HomeCycleTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        // Closes the database helper so the next test does not inherit an open connection.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void homeShowsTheGreetingPhaseAndCountdown() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.onDevice();
        // a 28-day cycle with 5 days of period, started 2 days ago: day 3 of the period, and the
        // ovulation phase (from day 10) is 7 days away
        User user = Screens.trialUser(2);
        user.suid = "u42";
        user.email = "hong@example.com";
        user.nickname = "小红";
        // The edited fields only reach home once saved. The uid is also stored, so home treats the
        // user as signed in.
        app.saveUser();
        app.preferences.setUid("u42");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The greeting starts with the nickname. Only its prefix is compared, because the rest
        // depends on today's date.
        assertTrue(text(home, R.id.text_name).startsWith("Hi，小红，今天是"));
        assertEquals("目前你在行经期第3天", text(home, R.id.text_yun));
        // The title, the number and the unit come from three views, joined with spaces to form one
        // sentence.
        assertEquals("距离下次排卵期 7 天", text(home, R.id.text_yun_last_title) + " " + text(home, R.id.text_yun_last)
                + " " + text(home, R.id.home_yun_days));
        assertEquals("低", text(home, R.id.probabilityofpregnancy));
    }

    static String text(HomeActivity home, int id) {
        // Reads a TextView's current text by id.
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
