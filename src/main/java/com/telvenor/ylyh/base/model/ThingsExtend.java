/*
 * Things extended with recommendation and availability string arrays, an int category array, a
 * reviewsCount string and an autoAdd flag; TreatmentResponse lists these as its items.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.Things;

import java.io.Serializable;

public class ThingsExtend extends Things implements Serializable {
    private static final long serialVersionUID = -5882311949189557978L;

    public String[] recommendMatters;
    public String[] recommendPeriods;
    public String[] availablePeriods;
    public int[] category;
    public String reviewsCount;
    public boolean autoAdd;


}
