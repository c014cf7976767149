/*
 * Serializable single comment with author fields, text, a star value and counts kept as strings,
 * an EvaluateVote and nested replies.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class CommentList implements Serializable {
    private static final long serialVersionUID = 1131369454351960597L;

    public String avatar;
    public String uid;
    public String nickname;
    public String star;
    public String content;
    public String addtime;
    public String replycount;
    public String id;
    public EvaluateVote vote;
    public String treatmentid;
    public String parentid;
    /**
     * Replies are another Comment whose list holds more CommentList items, so the structure is
     * recursive.
     */
    public Comment reply;
    public int category;

}
