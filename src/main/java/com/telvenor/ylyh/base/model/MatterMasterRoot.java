/*
 * Serializable wrapper whose only field is a data list of YBMatterMaster items.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.YBMatterMaster;

import java.io.Serializable;
import java.util.List;

public class MatterMasterRoot implements Serializable {
    private static final long serialVersionUID = 1244736423665514672L;

    public List<YBMatterMaster> data;
}
