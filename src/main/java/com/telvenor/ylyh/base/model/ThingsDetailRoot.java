/*
 * Serializable payload grouping four lists of datamodel items: yaoshan, pianfang, treatment and
 * jiankangrenwu. Unlike TreatmentRoot, which holds arrays of three of these types, it uses lists
 * and adds JianKangRenWu.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.JianKangRenWu;
import com.telvenor.ylyh.base.datamodel.PianFang;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.YaoShan;

import java.io.Serializable;
import java.util.List;

public class ThingsDetailRoot implements Serializable {
    private static final long serialVersionUID = 1639776577229077313L;

    public List<YaoShan> yaoshan;
    public List<PianFang> pianfang;
    public List<Treatment> treatment;
    public List<JianKangRenWu> jiankangrenwu;
}
