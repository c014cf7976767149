/*
 * Serializable container of two maps keyed by integer: one maps to integers, the other to
 * SymptomItem entries.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.Map;

//我的症状的容器
public class MySymptomAll implements Serializable {

    private static final long serialVersionUID = -7903994471387973156L;

    public Map<Integer, Integer> mysymtomMap;
    public Map<Integer, SymptomItem> mySymptomNewsMap;
}
