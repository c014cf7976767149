/*
 * Serializable class with no fields beyond its serialVersionUID.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class Food implements Serializable {
    private static final long serialVersionUID = 3983347052325429711L;
}
