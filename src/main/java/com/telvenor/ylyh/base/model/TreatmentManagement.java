/*
 * Serializable settings for one Things entry: a reminder flag and text, a repeat mode with week
 * and month values, start and doTime strings, and a title.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.Things;

import java.io.Serializable;

public class TreatmentManagement implements Serializable {
    private static final long serialVersionUID = -7104996714198105889L;
    public Things things;
    public boolean is_remind;
    public int is_repeat;
    public int week;
    public int month;
    public String start;
    public String doTime;
    public String title;
    public String remindtext;
}
