/*
 * Serializable set of display texts: flag, content, title, and OK and cancel button labels, plus
 * an integer showTextColor.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class NoteShowContent implements Serializable{

    private static final long serialVersionUID = -6990896919382220284L;

    public String flag;
    public String showContent;
    public int showTextColor;
    public String showTitle;
    public String okButtonContent;
    public String cancelButtonContent;
}
