/*
 * Non-Serializable result holder with string fields, two string lists, a testScore map from string
 * keys to Float scores, and an integer matchType.
 */
package com.telvenor.ylyh.base.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamResult {

    public String youxian;

    public ArrayList<String> jianyou;

    public ArrayList<String> qingxiang;

    public String tizhi;

    public HashMap<String, Float> testScore;

    public String gender;

    public String description;

    public int matchType;

}
