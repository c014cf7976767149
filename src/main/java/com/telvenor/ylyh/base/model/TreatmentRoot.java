/*
 * Serializable group of three arrays, holding Treatment, PianFang and YaoShan items;
 * TreatmentPeriod holds one such group per JSON key.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.PianFang;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.YaoShan;

import java.io.Serializable;

public class TreatmentRoot implements Serializable {
    private static final long serialVersionUID = 2089162403691531754L;

    public Treatment[] treatment;
    public PianFang[] pianfang;
    public YaoShan[] yaoshan;
}
