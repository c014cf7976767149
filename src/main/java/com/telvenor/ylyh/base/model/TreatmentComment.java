/*
 * Serializable pairing of a CommentInfo with its Comment.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class TreatmentComment implements Serializable {
    private static final long serialVersionUID = -2923828070252697299L;
    public CommentInfo info ;
    public Comment comment;
    
}
