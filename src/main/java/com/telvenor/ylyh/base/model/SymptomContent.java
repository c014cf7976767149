/*
 * A symptom name with its times count and a list of SymptomDegreeContent entries, each holding a
 * date and a degree.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class SymptomContent implements Serializable {
    private static final long serialVersionUID = -9000582772094110642L;
    public String symptomName;
    public int times;
    public List<SymptomDegreeContent> symptomDegreeContents;
}
