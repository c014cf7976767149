/*
 * Serializable record of a single redeem code: its module, who created and used it, when, and its
 * integer status.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class RedeemCodeRoot implements Serializable {
    private static final long serialVersionUID = -7104996714198105889L;
    public String module;
    public String redeem_code;
    public String createtime;
    public String usetime;
    public int create_uid;
    public int use_uid;
    public int status;
}
