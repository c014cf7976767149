/*
 * Non-Serializable set of six float averages, one for each named score category, each defaulting
 * to 0.
 */
package com.telvenor.ylyh.base.model;

public class LatitudeAverageScore {

    public float coldAverageScore;
    public float wetAverageScore;
    public float hotAverageScore;
    public float weekAverageScore;
    public float stasisAverageScore;
    public float depressedAverageScore;

}
