/*
 * Serializable count for a treatmentId on a date, with the date kept as a string.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class StatisticsStat implements Serializable {
    private static final long serialVersionUID = -2923828070252697299L;
    public String treatmentId;
    public String date;
    public int count;
}
