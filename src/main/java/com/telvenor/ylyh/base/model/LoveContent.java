/*
 * Serializable type and content string pair; LoveContentRoot keeps three lists of these.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class LoveContent implements Serializable {


    private static final long serialVersionUID = 5528258752879653258L;


    public String type;
    public String content;

}
