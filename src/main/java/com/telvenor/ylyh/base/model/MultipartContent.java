/*
 * Non-Serializable key and value string pair.
 */
package com.telvenor.ylyh.base.model;

public class MultipartContent {

    public String key;
    public String value;

}
