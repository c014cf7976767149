/*
 * Serializable bundle of symptom data: MySymptom by integer key, a list of ids, an
 * integer-to-integer record map, dated AllSymptomRecord groups, and SymptomRecord lists keyed by
 * integer.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.MySymptom;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MySymptomContent implements Serializable {

    private static final long serialVersionUID = -1113879413607540681L;

    public Map<Integer, MySymptom> mySymptomMap;
    public List<Integer> mySymtomIds;
    public Map<Integer, Integer> mySymtomRecordMap;
    public List<AllSymptomRecord> list;
    public Map<Integer, List<SymptomRecord>> myShowSymptomMap;

}
