/*
 * Serializable wrapper whose only field is a data list of MCNews items.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.MCNews;

import java.io.Serializable;
import java.util.List;

public class MCNewsRoot implements Serializable {
    private static final long serialVersionUID = -5162450242368986867L;

    public List<MCNews> data;
}
