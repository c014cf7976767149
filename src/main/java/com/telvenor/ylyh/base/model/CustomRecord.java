/*
 * Record subclass that adds one custom_records string to the fields it inherits.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.Record;

public class CustomRecord extends Record {

    private static final long serialVersionUID = -6737006195548259112L;

    public String custom_records;


}
