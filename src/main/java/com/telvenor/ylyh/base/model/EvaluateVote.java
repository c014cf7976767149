/*
 * Serializable vote state for one comment: its commentId, the voteCount and an isVoted flag;
 * CommentList.vote holds it.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class EvaluateVote implements Serializable {
    private static final long serialVersionUID = -7586559938377403020L;

    public String commentId;
    public int voteCount;
    public boolean isVoted;
}
