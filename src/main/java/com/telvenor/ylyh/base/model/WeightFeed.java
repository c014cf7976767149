/*
 * Serializable holder for a single weight reading as a double.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class WeightFeed implements Serializable {
    private static final long serialVersionUID = -2786619215773435252L;
    public double weight;
}
