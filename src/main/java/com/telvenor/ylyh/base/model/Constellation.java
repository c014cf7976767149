/*
 * Plain holder, not Serializable, whose constructor sets a constellation name, a time string and a
 * mostLikely flag; the fields stay public and writable.
 */
package com.telvenor.ylyh.base.model;

/**
 * 星座.
 */
public class Constellation {
    public String constellation;
    public String time;
    public boolean mostLikely;

    public Constellation(String constellation, String time, boolean mostLikely) {
        this.constellation = constellation;
        this.time = time;
        this.mostLikely = mostLikely;
    }
}
