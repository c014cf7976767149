package com.telvenor.ylyh.base.model;

/**
 * The character traits of a result, one text per label; a label the result lacks stays null.
 */
public class YMResultCharacter {
    public String positiveMood;
    public String faceGood;
    public String bodyGood;
    public String energy;
    public String anti_aging;
    public String immunity;
    public String other;
}
