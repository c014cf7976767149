/*
 * Result payload carrying lists of Things, ThingsLogBook, ThingsRepeat and CustomTask entries
 * alongside the shared result fields. Its serialVersionUID value is the same as in
 * RedeemCheckRoot, RedeemCodeListRoot, RedeemCodeRoot and TreatmentManagement.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.CustomTask;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsLogBook;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;

import java.io.Serializable;
import java.util.List;

public class ThingsRoot extends ResultContent implements Serializable {
    private static final long serialVersionUID = -7104996714198105889L;
    public List<Things> things;
    public List<ThingsLogBook> things_logbook;
    public List<ThingsRepeat> things_repeat;
    public List<CustomTask> custom_tasks;
}
