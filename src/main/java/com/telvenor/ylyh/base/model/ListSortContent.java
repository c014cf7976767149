/*
 * Serializable set of six AllSymptom lists, each covering the subset of symptoms its field name
 * gives.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * 症状的排序规则.
 */
public class ListSortContent implements Serializable{

    /**
     * The order of elements in each list is the only sort data kept here; no comparator or rank
     * field is stored.
     */
    private static final long serialVersionUID = -3949063008372463011L;

    public  List<AllSymptom> allSymptomAndDefineSortList;
    public  List<AllSymptom> symptomAndDefineSortList;
    public  List<AllSymptom> symptomSortList;
    public  List<AllSymptom> baidaiSortList;
    public  List<AllSymptom> allSymptomSortList;
    public  List<AllSymptom> mensSortList;

}
