/*
 * Serializable score summary kept as three strings: avgscore, percent and myscore.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class ResultPercent implements Serializable {
    private static final long serialVersionUID = -7115568512360249285L;
    public String avgscore;
    public String percent;
    public String myscore;
}
