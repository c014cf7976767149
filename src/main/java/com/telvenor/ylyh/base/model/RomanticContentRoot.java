/*
 * Serializable wrapper whose single data field holds a list of RomanticContent items; it does not
 * extend ResultContent.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.RomanticContent;

import java.io.Serializable;
import java.util.List;

public class RomanticContentRoot implements Serializable {
    private static final long serialVersionUID = -6248714751971513114L;
    public List<RomanticContent> data;

}
