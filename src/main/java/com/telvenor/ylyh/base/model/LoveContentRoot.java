/*
 * ResultContent subclass carrying three LoveContent lists (msg, answer and subject), the related
 * User and an integer star value.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.User;

import java.io.Serializable;
import java.util.List;

public class LoveContentRoot extends ResultContent implements Serializable {


    private static final long serialVersionUID = -682238482299895555L;
    public List<LoveContent> love_express_msg;
    public List<LoveContent> love_express_answer;
    public List<LoveContent> love_express_subject;
    public User relation_user;

    public int star;

}
