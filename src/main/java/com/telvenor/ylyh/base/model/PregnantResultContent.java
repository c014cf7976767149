/*
 * Serializable title, desc and advices strings; BundleResultContent holds a list of these.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class PregnantResultContent implements Serializable {
    private static final long serialVersionUID = -9015749422968527754L;
    public String title;
    public String desc;
    public String advices;
}
