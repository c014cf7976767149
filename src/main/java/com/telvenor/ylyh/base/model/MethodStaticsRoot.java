/*
 * Serializable wrapper whose data list holds MethodStatics rows.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class MethodStaticsRoot implements Serializable {
    private static final long serialVersionUID = 8030890542508148339L;
    public List<MethodStatics> data;
}
