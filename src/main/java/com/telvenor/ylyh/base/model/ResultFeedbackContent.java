/*
 * Has the same fields as ResultContent plus a num string, but is declared standalone without
 * inheriting from it.
 */
package com.telvenor.ylyh.base.model;

public class ResultFeedbackContent {
    public boolean result;
    public String uid;
    public String accesstoken;
    public String code;
    public String message;
    public String status;
    public String num;
}
