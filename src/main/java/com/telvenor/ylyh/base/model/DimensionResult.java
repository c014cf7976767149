/*
 * Serializable result for one dimension: its integer dimension, a PregnantState and a selectList
 * of integers; PregnantResult and BundleResultContent hold these.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class DimensionResult implements Serializable {
    private static final long serialVersionUID = -5800929617570745732L;
    public PregnantState pregnantState;
    public int dimension;
    public List<Integer> selectList;
}
