/*
 * Serializable page of FeedData items with current_page, total_number and max_page integers;
 * nothing here checks that they agree with the list.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.FeedData;

import java.io.Serializable;
import java.util.List;

public class FeedRootContent implements Serializable {
    private static final long serialVersionUID = -358634831432574627L;
    public int current_page;
    public int total_number;
    public int max_page;

    public List<FeedData> feeds;



}
