/*
 * Serializable bundle carrying a DimensionResult, a list of PregnantResultContent, a YMResult and
 * a YMTestResult together; with no constructor, any field left unset stays null.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class BundleResultContent implements Serializable {
    private static final long serialVersionUID = 2328647597917206168L;
    public DimensionResult dimensionResult;
    public List<PregnantResultContent> pregnantResultContents;
    public YMResult ymResult;
    public YMTestResult ymTestResult;

}
