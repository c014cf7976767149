/*
 * Serializable goods item with title, image, url and price strings and an integer id; MallRoot
 * lists these.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class GoodsRoot implements Serializable {


    private static final long serialVersionUID = -524784988251410773L;
    public String title;
    public String image;
    public String url;
    public String price;
    public int id;
}
