/*
 * Serializable holder for a single temperature reading as a double.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class TemperatureFeed implements Serializable {
    private static final long serialVersionUID = 6399992219671789257L;

    public double temp;
}
