/*
 * Serializable pair of score and num values, both kept as strings, not numbers.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class CommentInfo implements Serializable {
    private static final long serialVersionUID = -3438206865624025491L;

    public String score;
    public String num;

}
