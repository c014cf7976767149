/*
 * Serializable feed payload of an action string and a custom_task_name string, used as
 * FeedsDetailInfo.custom_task.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class CustomTaskFeed implements Serializable {
    private static final long serialVersionUID = -3140456935693634600L;

    public String action;
    public String custom_task_name;

}
