/*
 * Serializable pair of integer ids; both stay 0 until they are set.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

/**
 * 症状的本地ID和服务器ID
 */
public class MySymptomID implements Serializable {


    private static final long serialVersionUID = 1446105279556796916L;

    public int client_symptomid;
    public int server_symptomid;

}
