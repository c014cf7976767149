package com.telvenor.ylyh.base.model;

import java.io.Serializable;

/**
 * Feed detail of a period record. The app reads none of its values.
 */
public class YmRecordFeed implements Serializable {
    private static final long serialVersionUID = 4967162233452904816L;
}
