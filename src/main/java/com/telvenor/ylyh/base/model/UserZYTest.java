/*
 * Serializable tizhi result string with its long testtime value.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class UserZYTest implements Serializable {
    private static final long serialVersionUID = 2297547746208383852L;


    public long testtime;
    public String tizhi;
}
