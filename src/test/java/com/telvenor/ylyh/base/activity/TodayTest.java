/*
 * Checks TodayActivity's phase text, next-phase text and chart for a trial user with a 28-day
 * cycle whose five-day period began three days ago. Home's today button starts the screen, and it
 * is built from that intent. The bar index is read straight from the activity, and the chart's
 * first child must be an achartengine GraphicalView.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's phase and its bar in the chart, from the user's period. */
@RunWith(RobolectricTestRunner.class)
public class TodayTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void todayShowsThePhaseDayAndItsBar() throws Exception {
        // This class has no @Before, so the device setup runs at the start of the test.
        Screens.onDevice();
        // a 5-day period that started 3 days ago: its 4th day, in the phase's second half
        Screens.trialUser(3);
        // Only the locally saved trial user is used here; no trial session is started first.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_menu_today).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, intent).setup().get();
        // Counting the start day as day one, a start three days ago gives day 4, as the label
        // shows.
        assertEquals("行经期第4天", ((TextView) today.findViewById(R.id.text_period)).getText().toString());
        assertEquals("经后期", ((TextView) today.findViewById(R.id.text_nextperiod)).getText().toString());
        // barIndex is a field the test package can read; 1 is the bar this point in the cycle
        // should select.
        assertEquals(1, today.barIndex);
        LinearLayout chart = today.findViewById(R.id.barchart);
        assertEquals(GraphicalView.class, chart.getChildAt(0).getClass());
    }
}
