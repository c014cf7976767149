/*
 * Serializable custom task row with string id, uid, updatetime, createtime, title and desc fields,
 * plus integer local_id and has_local_change fields.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class CustomtasksRoot implements Serializable {


    private static final long serialVersionUID = -7104996714198105889L;
    public int has_local_change;
    public String id;
    public String uid;
    public String updatetime;
    public String createtime;
    public String title;
    public String desc;
    public int local_id;
}
