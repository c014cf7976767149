package com.telvenor.ylyh.base.model;

import java.io.Serializable;

/**
 * The texts of one menstrual-type result: its code and name, a short feature, the description
 * (HTML), the character traits ("label：text"), the causes, what makes it better and notes.
 */
public class YMResult implements Serializable {
    private static final long serialVersionUID = 6550993813526426376L;
    public String yimaCode;
    public String yimaName;
    public String yimaResultFeature;
    public String yimaDesciption;
    public String[] yimaFeaturre;
    public String[] yimaCause;
    public String[] yimaBetter;
    public String[] yimaNote;
}
