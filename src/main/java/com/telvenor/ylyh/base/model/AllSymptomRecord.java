/*
 * Serializable group of SymptomRecord entries under one date string, together with an integer
 * ymStatus.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class AllSymptomRecord implements Serializable {
    private static final long serialVersionUID = -1210535356051065362L;

    public String date;
    public int ymStatus;

    public List<SymptomRecord> list;

}
