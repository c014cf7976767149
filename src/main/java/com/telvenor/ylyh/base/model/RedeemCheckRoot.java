/*
 * Redeem-code check response adding module and an integer status; its own uid field hides the one
 * in ResultContent.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class RedeemCheckRoot extends ResultContent implements Serializable {
    private static final long serialVersionUID = -7104996714198105889L;
    public String uid;
    public String module;
    public int redeemCodeStatus;
}
