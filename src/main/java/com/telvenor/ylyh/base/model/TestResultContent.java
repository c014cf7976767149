/*
 * Groups one test's outcome: the YMTestResult, the YMResult, the list of question strings and the
 * ResultLevel from the pregnant utilities.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.pregnant.util.ResultLevel;

import java.io.Serializable;
import java.util.List;

public class TestResultContent implements Serializable {
    private static final long serialVersionUID = -3544641260933953669L;
    public YMTestResult ymTestResult;
    public YMResult ymResult;
    public List<String> ymQuestionList;
    public ResultLevel resultLevel;
}
