/*
 * Serializable wrapper whose symptems field holds the list of SymptomFeedBack items.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.SymptomFeedBack;

import java.io.Serializable;
import java.util.List;

public class SymptomFeedBackRoot implements Serializable {
    private static final long serialVersionUID = -4815916462700608217L;
    public List<SymptomFeedBack> symptems;
}
