/*
 * Upload result adding a headpic string to the shared result fields.
 */
package com.telvenor.ylyh.base.model;

public class UploadResultContent extends ResultContent {
    public String headpic;
}
