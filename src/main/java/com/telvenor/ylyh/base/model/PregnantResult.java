/*
 * Serializable result with summarize, reviewdoctor and reviewpregnancy strings and an integer
 * prepareMonth.
 */
package com.telvenor.ylyh.base.model;

import android.util.SparseArray;

import java.io.Serializable;

public class PregnantResult implements Serializable {
    private static final long serialVersionUID = 3090872005404601281L;
    public String summarize;
    public String reviewdoctor;
    public String reviewpregnancy;
    public int prepareMonth;
    /**
     * Because this field is transient, Java serialization skips the SparseArray, and it is null
     * after deserialization until it is set again.
     */
    public transient SparseArray<DimensionResult> dimensionArray;

}
