/*
 * Serializable list of Things plus a separate noUseMethodSize integer that nothing in this class
 * derives from the list.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.Things;

import java.io.Serializable;
import java.util.List;

public class ListThingsContent implements Serializable {
    private static final long serialVersionUID = 916028275602034301L;

    public List<Things> list;
    public int noUseMethodSize;

}
