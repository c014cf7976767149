/*
 * Serializable pair of hour and minute integers with no range check on either value.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class AlarmTime implements Serializable {
    private static final long serialVersionUID = -3023035527191147580L;
    public int hour;
    public int minute;
}
