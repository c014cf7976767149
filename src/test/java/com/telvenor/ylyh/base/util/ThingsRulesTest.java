/*
 * Drives `ThingsManager` through a Robolectric database for a freshly saved user. The first test
 * adds custom tasks with different start days, repeat rules and ends, and collects the titles
 * `getThingsContent(2, true)` lists. The second test adds methods of several types and checks
 * their repeat rows, reminder flags and reminder count. It then gives one method up and checks its
 * ended repeats and the changed-repeats JSON. The database helper is closed after each test.
 */
package com.telvenor.ylyh.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.AppSingletons;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.CustomTaskManager;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.model.ThingsExtend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** ThingsManager's rules: which repeats are due today until their end, and what adding and giving up a method change. */
@RunWith(RobolectricTestRunner.class)
public class ThingsRulesTest {
    private YlyhApplication app;

    @Before
    public void user() throws Exception {
        AppSingletons.reset();
        app = YlyhApplication.getInstance();
        app.user = new User();
        // This suid prefixes the stored things ids, as the lookups of `rulesjiankangrenwu…` and
        // `rulestreatmentt001` below show.
        app.user.suid = "rules";
        app.saveUser();
        ThingsManager.getInstance();
    }

    @After
    public void closeDatabase() {
        app.dbHelper.close();
    }

    @Test
    public void repeatsAreDueOnTheirDaysUntilTheirEnd() {
        // Start days are offsets from today: -7 falls on today's weekday and -8 does not; for the
        // monthly tasks, 0 starts today and -1 does not.
        task("weekly", -7, "每周", null);
        task("weekly, other day", -8, "每周", null);
        task("monthly", 0, "每月", null);
        task("monthly, other day", -1, "每月", null);
        task("daily", -3, "每天", null);
        // An end of yesterday keeps the daily task out of today's list, while an end far ahead
        // leaves it due.
        task("daily, ended yesterday", -3, "每天", day(-1));
        task("daily, no end", -3, "每天", "20990101");
        // A one-off starting tomorrow is not due today.
        task("once, tomorrow", 1, "不重复", null);
        Set<String> due = new HashSet<>();
        for (Things t : ThingsManager.getInstance().getThingsContent(2, true).list) {
            due.add(t.title);
        }
        // Only titles are compared, and the set must hold exactly these four, so any extra due
        // task fails the test.
        assertEquals(new HashSet<>(java.util.Arrays.asList("weekly", "monthly", "daily", "daily, no end")), due);
    }

    @Test
    public void addingAndGivingUpAMethodAreLocalChanges() throws Exception {
        ThingsExtend massage = method("treatment", "t001", "0", "2");
        ThingsManager.addThings(massage);
        ThingsManager.addThings(method("jiankangrenwu", "j002"));
        ThingsManager.addThings(method("pianfang", "p001"));
        ThingsManager.addThings(method("jiankangrenwu", "5233d8fbc1e849147f000001"));
        // The treatment, available in periods 0 and 2, gets two repeat rows; j002, given no
        // periods, gets four; the pianfang p001 gets none.
        assertEquals(2, repeats("t001").size());
        assertEquals(4, repeats("j002").size());
        assertEquals(0, repeats("p001").size());
        // Adding sets the do time on the passed object itself, so the test reads it without a
        // reload.
        assertEquals("20:30", massage.doTime);
        assertFalse(app.dbHelper.getThingsDao().queryForId("rulesjiankangrenwu5233d8fbc1e849147f000001").is_remind);
        // the ovulation test is never one of my methods
        assertEquals(2, ThingsManager.getInstance().countRemindThings());

        // Giving up the treatment keeps its repeat rows but sets status 0, ends them today and
        // flags them as local changes. Its thing stops reminding, the reminder count falls from 2
        // to 1, and the changed repeats carry today as delete_date.
        ThingsManager.deleteThings(app, massage);
        for (ThingsRepeat r : repeats("t001")) {
            assertEquals(0, r.status);
            assertEquals(day(0), r.end);
            assertEquals(1, r.has_local_change);
        }
        assertFalse(app.dbHelper.getThingsDao().queryForId("rulestreatmentt001").is_remind);
        assertEquals(1, ThingsManager.getInstance().countRemindThings());
        assertTrue(ThingsManager.getChangedRepeatsJson().contains("\"delete_date\":\"" + day(0) + "\""));
    }

    private static void task(String title, int startDay, String repeat, String end) {
        // Each task is added for 9:00 on the offset day; a null end leaves a repeat open, as the
        // plain daily task shows.
        CustomTaskManager.getInstance().addCustomTask(title, "", true, day(startDay), "9", "00", repeat, end);
    }

    /**
     * Title and id are the same, and with no periods passed the varargs array is empty rather than
     * null.
     */
    private static ThingsExtend method(String type, String id, String... periods) {
        ThingsExtend m = new ThingsExtend();
        m.type = type;
        m.type_id = id;
        m.title = id;
        m.is_remind = true;
        m.availablePeriods = periods;
        return m;
    }

    /**
     * Repeat rows are found by their `task_id` column, which holds the method's `type_id` in these
     * checks.
     */
    private List<ThingsRepeat> repeats(String taskId) throws Exception {
        return app.dbHelper.getThingsRepeatDao().queryForEq("task_id", taskId);
    }

    /**
     * Counts from the current day, so expected dates follow the run date; for example, -1 gives
     * yesterday in `AppConstants.DATE_FORMAT`.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return AppConstants.DATE_FORMAT.format(c.getTime());
    }
}
