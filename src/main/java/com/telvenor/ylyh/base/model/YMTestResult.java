package com.telvenor.ylyh.base.model;

import java.io.Serializable;

/**
 * Outcome of scoring the menstrual-type test: the type code and the score.
 */
public class YMTestResult implements Serializable {
    private static final long serialVersionUID = -1698434786012440380L;
    public String tizhiCode;
    public double score;
}
