/*
 * Feedback for one symptom: the symptom and answer ids, a picture string, and an isMySymptom flag
 * that defaults to false.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class SymptomFeedbackContent  implements Serializable{
    private static final long serialVersionUID = 2010002394756778155L;
    public int symptemID;
    public int answerID;
    public String picString;
    public boolean isMySymptom = false;
}
