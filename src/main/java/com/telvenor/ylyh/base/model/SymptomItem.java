/*
 * Display data for one symptom: an id, a title, a description and four int image slots, drawble1
 * to drawble4, all set through the single constructor.
 */
package com.telvenor.ylyh.base.model;

public class SymptomItem {
    public int id = 0;
    public String title;
    public int drawble1 = 0;
    public int drawble2 = 0;
    public int drawble3 = 0;
    public int drawble4 = 0;
    public String description;

    /**
     * The argument order puts the four drawble values before title and description, which differs
     * from the field order.
     */
    public SymptomItem(int id, int drawble1, int drawble2, int drawble3,
                       int drawble4, String title, String description) {
        super();
        this.id = id;
        this.drawble1 = drawble1;
        this.drawble2 = drawble2;
        this.drawble3 = drawble3;
        this.drawble4 = drawble4;
        this.title = title;
        this.description = description;
    }
}
