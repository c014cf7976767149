/*
 * A User extended with four integer cycle bounds, shortest, longest, shortPeriodDays and
 * longPeriodDays; UserLoad uses it for the partner.
 */
package com.telvenor.ylyh.base.model;

import com.telvenor.ylyh.base.datamodel.User;

import java.io.Serializable;

public class RelationUser extends User implements Serializable {

    private static final long serialVersionUID = 697398982243518141L;


    public int shortest;
    public int longest;
    public int shortPeriodDays;
    public int longPeriodDays;
}
