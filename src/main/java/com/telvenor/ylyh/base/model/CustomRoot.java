/*
 * Serializable response wrapper with status, code and message strings and a custom_tasks list of
 * CustomTask items.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.CustomTask;

import java.io.Serializable;
import java.util.List;

public class CustomRoot implements Serializable {


    /**
     * This same value also appears in CustomtasksRoot and ModulePermsCheckRoot; it only has to
     * stay stable for this class's own serialized form.
     */
    private static final long serialVersionUID = -7104996714198105889L;
    public String status;
    public String code;
    public String message;

    public List<CustomTask> custom_tasks;


}
