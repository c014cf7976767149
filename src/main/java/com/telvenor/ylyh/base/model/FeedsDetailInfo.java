/*
 * Serializable detail block of a feed item with one field for each kind of entry, each holding a
 * small feed type or an array; fields with no data stay null.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class FeedsDetailInfo implements Serializable {
    private static final long serialVersionUID = 9171542594396988492L;

    public YmRecordFeed yimaperiod;
    public TemperatureFeed temp;
    public WeightFeed weight;
    public String[] foods;
    public Yiji[] yijis;
    public MoodFeed mood;
    public OvulationFeed ovulation;
    /**
     * fangshi and defecate share the FangshiAndDefecateFeed type, so both carry only a boolean
     * action_num.
     */
    public FangshiAndDefecateFeed fangshi;
    public FangshiAndDefecateFeed defecate;
    public MethodFeed method;
    public CustomTaskFeed custom_task;


}
