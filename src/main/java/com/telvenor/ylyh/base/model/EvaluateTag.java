package com.telvenor.ylyh.base.model;

/**
 * Wrapper for review tag.
 */
public class EvaluateTag {

    /**
     * Not Serializable, so writing a serialized object that holds one fails.
     */
    public int process;
    public String tag;

}
