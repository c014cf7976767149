package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.YMQuestion;

import java.io.Serializable;

/**
 * Root of a bundled question file: the questions in its tags array.
 */
public class YMJsonRoot implements Serializable {
    private static final long serialVersionUID = 3020736001553913208L;
    public YMQuestion[] tags;
}
