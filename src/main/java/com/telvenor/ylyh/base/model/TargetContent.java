/*
 * Serializable pair of strings: a title and its explain text.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class TargetContent implements Serializable{
    private static final long serialVersionUID = 8667053766831732456L;

    public String title;
    public String explain;
}
