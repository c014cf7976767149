/*
 * Non-Serializable question entry whose constructor takes question, key, tip and detail strings in
 * that order.
 */
package com.telvenor.ylyh.base.model;

public class Question {
    public String question;
    public String key;
    public String tip;
    public String detail;

    public Question(String question, String key, String tip, String detail) {
        this.question = question;
        this.key = key;
        this.tip = tip;
        this.detail = detail;
    }


}
