/*
 * One dated degree entry for a symptom, with both values kept as strings.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class SymptomDegreeContent implements Serializable {
    private static final long serialVersionUID = -4244253133173613206L;
    public String date;
    public String degree;
}
