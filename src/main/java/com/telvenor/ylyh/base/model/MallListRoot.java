/*
 * ResultContent subclass that adds an items list of MallRoot entries.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class MallListRoot extends ResultContent implements Serializable {


    private static final long serialVersionUID = -2524431529152238975L;

    public List<MallRoot> items;

}
