/*
 * Result carrying a list of RedeemCodeRoot entries and an isXmanReadyToUse flag, on top of the
 * shared result fields.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class RedeemCodeListRoot extends ResultContent implements Serializable {
    private static final long serialVersionUID = -7104996714198105889L;
    public boolean isXmanReadyToUse;
    public List<RedeemCodeRoot> redeemCodes;
}
