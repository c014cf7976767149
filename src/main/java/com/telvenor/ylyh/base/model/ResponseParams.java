/*
 * Serializable holder for three string identifiers: user_id, channel_id and appid.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class ResponseParams implements Serializable
{

    private static final long serialVersionUID = 1156341783828765022L;


    public String user_id;
    public String channel_id;
    public String appid;
}
