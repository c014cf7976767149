/*
 * ResultContent subclass with a CustomRecord list, a client_last_modify_ymdtl string and a
 * CustomSymptom list.
 */
package com.telvenor.ylyh.base.model;

import java.util.List;

public class RecordRoot extends ResultContent {

    public List<CustomRecord> record;
    public String client_last_modify_ymdtl;

    public List<CustomSymptom> custom_symptom_name_uesd; /* symptom_option_name && custom_symptom_name. */


}
