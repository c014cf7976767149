/*
 * Plain holder of pregnancy progress: week and day counts, three date strings and two further
 * integer values.
 */
package com.telvenor.ylyh.base.model;

public class UserPregnant {

    public int pregnantedWeeks;
    public int pregnantedDays;
    public String lastYmDate;
    public String forcastBadyBrithday;
    public String pregnantedDate;
    public int periodBadyBrithday;
    public int badyDevelopDays;
}
