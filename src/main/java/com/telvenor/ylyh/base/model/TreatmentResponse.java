/*
 * Paged result of ThingsExtend items with a treatmentCount total, allPage and currentPage
 * counters, and a select_matters_dimension string array.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class TreatmentResponse extends ResultContent implements Serializable {
    private static final long serialVersionUID = -8006552381507430459L;

    public String[] select_matters_dimension;
    public List<ThingsExtend> items;
    public int treatmentCount;
    public int allPage;
    public int currentPage;
}
