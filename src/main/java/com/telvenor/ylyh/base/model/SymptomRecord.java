/*
 * Serializable row for one symptom occurrence: id, name, times and degree name, a date string, a
 * selection value and an isMySymptom flag.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class SymptomRecord implements Serializable {

    private static final long serialVersionUID = -7146029953951594583L;
    public int symptomId;
    public String symptomName;
    public String times;
    public String degreeName;
    public String date;
    public int select;
    public boolean isMySymptom = false;
}
