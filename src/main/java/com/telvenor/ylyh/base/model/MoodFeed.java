/*
 * Serializable feed payload with mood and diary strings.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class MoodFeed implements Serializable {
    private static final long serialVersionUID = 8582455922000331814L;

    public String mood;
    public String diary;
}
