/*
 * Serializable mall entry: integer id, title, description and description_url, content image
 * strings, a cover image and its list of GoodsRoot items.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

public class MallRoot implements Serializable {


    private static final long serialVersionUID = 2907710928326144374L;

    public int id;
    public String title;
    public String description;
    public String description_url;
    public List<String> content_images;
    public String cover_image;
    public List<GoodsRoot> goods;
}
