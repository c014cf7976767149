/*
 * Serializable holder for a single tag string.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class GeneralNoteData implements Serializable {

    private static final long serialVersionUID = 330584772482493074L;

    public String tag;

}
