/*
 * Serializable statistic row with treatmentId, date and count, all held as strings, so count must
 * be parsed before any arithmetic.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class MethodStatics implements Serializable {
    private static final long serialVersionUID = 4501322004970153267L;
    public String treatmentId;
    public String date;
    public String count;

}
