package com.telvenor.ylyh.base.model;

import java.io.Serializable;

/**
 * The cycle as predicted from the last period: its first and last day (yyyyMMdd), the cycle and
 * period lengths, the longest and shortest cycle, and the length of each of the four phases
 * (0 period, 1 after it, 2 ovulation, 3 before the next).
 */
public class YMPeriod implements Serializable {
    private static final long serialVersionUID = -4100212565536425512L;
    public String lastYMStartDate;
    public String lastYMEndDate;
    public int periodDays;
    public int mensesDays;
    public int longPeriodDays;
    public int shortPeriodDays;
    public int[] periodStateLength;
}
