/*
 * Map from one-based symptom position to selected value; RecordUtil serializes it to JSON and
 * stores it as symptomRecord.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.Map;

public class SymptomSelect implements Serializable {
    private static final long serialVersionUID = -8704665798182805195L;
    public Map<Integer, Integer> symptom;
}
