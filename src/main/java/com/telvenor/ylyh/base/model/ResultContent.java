/*
 * Common result fields that many response classes here extend.
 */
package com.telvenor.ylyh.base.model;

public class ResultContent {
    public boolean result;
    public String accesstoken;
    public String code;
    public String message;
    public String status;
    public String uid;
}
