/*
 * Builds a period with `PeriodCalculator.calculatePeriod` from a start date, menses length and
 * cycle length, storing it on the application's user. It then checks the derived end date and
 * phase lengths, the phase and day within it for chosen dates, and the ovulation days
 * `CycleUtil.isEggDay` reports from the period's start date.
 */
package com.telvenor.ylyh.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.model.YMPeriod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The period prediction as the test screen makes it and the today screen and calendar read it. */
@RunWith(RobolectricTestRunner.class)
public class PeriodPredictionTest {

    /**
     * A new `User` replaces any earlier one, so only this period is on the application when the
     * checks run; the same object is stored and returned.
     */
    private YMPeriod predict(String start, int mensesDays, int cycleDays) {
        YlyhApplication app = (YlyhApplication) RuntimeEnvironment.getApplication();
        app.user = new User();
        YMPeriod period = new YMPeriod();
        period.lastYMStartDate = start;
        period.mensesDays = mensesDays;
        app.user.ymPeriod = PeriodCalculator.calculatePeriod(period, cycleDays);
        return app.user.ymPeriod;
    }

    @Test
    public void predictsPhasesCurrentDayNextPeriodAndOvulation() {
        YlyhApplication app = (YlyhApplication) RuntimeEnvironment.getApplication();
        YMPeriod period = predict("20240101", 5, 28);

        assertEquals("20240105", period.lastYMEndDate);
        // For a 28-day cycle with 5 menses days the phases are 5 + 4 + 10 + 9 = 28 days, the whole
        // cycle.
        assertArrayEquals(new int[] { 5, 4, 10, 9 }, period.periodStateLength);
        assertArrayEquals(period.periodStateLength, PeriodCalculator.getPeriodDays("20240103", period));
        // The second value is the 1-based day within the phase: 20240103 is day 3 of phase 0.
        assertArrayEquals(new int[] { 0, 3 }, PeriodCalculator.getPeriodState("20240103", period));
        // Phase 2 starts after 5 + 4 days, on 20240110, which is therefore its day 1.
        assertArrayEquals(new int[] { 2, 1 }, PeriodCalculator.getPeriodState("20240110", period));
        // The last day before the next period, then the next period's first day.
        assertArrayEquals(new int[] { 3, 9 }, PeriodCalculator.getPeriodState("20240128", period));
        // 20240129 is 28 days after 20240101, the next cycle's first day, so the current phase is
        // 0 again.
        assertEquals(0, PeriodCalculator.calculateCurrentPeriod("20240129", period));
        assertArrayEquals(new int[] { 3, 2, 1 }, PeriodCalculator.getPeriodIndices("20240129", period));

        // Ovulation 14 days before the next period, in this cycle and the next.
        assertTrue(CycleUtil.isEggDay(app, "20240115", period.lastYMStartDate));
        // 20240129 less 14 days is 20240115; the next period, 28 days later, is 20240226, and 14
        // days before it is 20240212.
        assertTrue(CycleUtil.isEggDay(app, "20240212", period.lastYMStartDate));
        assertFalse(CycleUtil.isEggDay(app, "20240114", period.lastYMStartDate));
    }

    @Test
    public void shortCycleHasNoAfterMensesPhase() {
        YMPeriod period = predict("20240101", 7, 21);

        // 21 days with 7 menses days give 7 + 0 + 5 + 9 = 21, so phase 2 follows menses directly
        // and 20240108 is its day 1.
        assertArrayEquals(new int[] { 7, 0, 5, 9 }, period.periodStateLength);
        assertArrayEquals(new int[] { 2, 1 }, PeriodCalculator.getPeriodState("20240108", period));
    }
}
