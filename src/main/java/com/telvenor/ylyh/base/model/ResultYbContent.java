/*
 * Result whose data field carries a list of Userybtest entries, on top of the shared result
 * fields.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.Userybtest;

import java.io.Serializable;
import java.util.List;

public class ResultYbContent extends ResultContent implements Serializable {
    private static final long serialVersionUID = -8595354683560873772L;
    public List<Userybtest> data;
}
