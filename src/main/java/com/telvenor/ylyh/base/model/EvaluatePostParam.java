/*
 * Non-Serializable pairing of a MyTreatmentRecord list with EvaluateTag entries stored in a Map
 * keyed by integer.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;

import java.util.List;
import java.util.Map;

public class EvaluatePostParam {

    public List<MyTreatmentRecord> method;
    public Map<Integer, EvaluateTag> detail;
}
