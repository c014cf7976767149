package com.telvenor.ylyh.base.model;

import java.io.Serializable;

/**
 * A symptom in a sorted symptom list: its id, how often it was recorded, and type 0 for a
 * built-in symptom or 1 for one the user defined. The natural order puts the most recorded first.
 */
public class AllSymptom implements Serializable, Comparable<AllSymptom> {
    private static final long serialVersionUID = -2968413725587125046L;
    public int symptomID;
    public int times;
    public int type;

    @Override
    public int compareTo(AllSymptom another) {
        return another.times - times;
    }
}
