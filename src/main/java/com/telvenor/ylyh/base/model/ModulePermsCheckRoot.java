/*
 * ResultContent subclass that reports a readyToUse flag for the module named by a string.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class ModulePermsCheckRoot extends ResultContent implements Serializable {


    private static final long serialVersionUID = -7104996714198105889L;
    public String module;
    public boolean readyToUse;
}
