/*
 * Holds four TreatmentRoot groups, each bound by Jackson @JsonProperty to a JSON key of the same
 * name: jingqian, jinghou, pailuan and xingjing.
 */
package com.telvenor.ylyh.base.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TreatmentPeriod implements Serializable {
    private static final long serialVersionUID = 779399069383857900L;

    @JsonProperty("jingqian")
    public TreatmentRoot jingqian;
    @JsonProperty("jinghou")
    public TreatmentRoot jinghou;
    @JsonProperty("pailuan")
    public TreatmentRoot pailuan;
    @JsonProperty("xingjing")
    public TreatmentRoot xingjing;
}
