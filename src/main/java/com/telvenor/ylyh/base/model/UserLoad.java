/*
 * A User extended with the same four cycle bounds as RelationUser, plus attached data: ybinfo,
 * tizhitest, ybtest, test, and the partner as a RelationUser.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.datamodel.Userybtest;

import java.io.Serializable;

public class UserLoad extends User implements Serializable {
    private static final long serialVersionUID = 5734726979500568033L;

    public int shortest;
    public int longest;
    public int shortPeriodDays;
    public int longPeriodDays;
    public Userybinfo ybinfo;
    public UserZYTest tizhitest;
    public Userybtest ybtest;
    public UserTest test;
    public RelationUser partner;


}
