/*
 * Serializable page of CommentList entries plus a more string.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * CommentList.reply holds another Comment, so replies can nest to any depth.
     */
    public List<CommentList> list;

    public String more;


}
