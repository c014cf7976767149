/*
 * Serializable feed item: type, text and id strings, a FeedUser, a FeedsDetailInfo with structured
 * details, and created_at, detail_text and detail_url strings.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class FeedContent implements Serializable {


    private static final long serialVersionUID = -7812150862770279194L;
    public String type;
    public String text;
    public FeedsDetailInfo detail_info;
    public String id;
    public FeedUser user;
    public String created_at;
    public String detail_text;
    public String detail_url;

}
