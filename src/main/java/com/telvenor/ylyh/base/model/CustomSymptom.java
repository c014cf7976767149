/*
 * Serializable custom symptom entry: a custom_symptom_name, a symptom_option_name and an integer
 * customid.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class CustomSymptom implements Serializable {
    private static final long serialVersionUID = -7158253648674087918L;

    public String custom_symptom_name;
    public String symptom_option_name;
    public int customid;
}
