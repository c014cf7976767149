/*
 * Upload result adding a list of integer localid values.
 */
package com.telvenor.ylyh.base.model;

import java.util.List;

public class ResultUploadContent extends ResultContent {
    public List<Integer> localid;
}
