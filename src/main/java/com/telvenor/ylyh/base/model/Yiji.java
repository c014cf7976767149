package com.telvenor.ylyh.base.model;

import java.io.Serializable;

/**
 * One of today's do's and don'ts: yiji 1 is a do, 2 a don't.
 */
public class Yiji implements Serializable {
    private static final long serialVersionUID = -752263530941218040L;
    public int yiji;
    public String title;
    public String content;
}
