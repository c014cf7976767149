/*
 * ORMLite row for table ZINVITATIONCODERECORDS that links a uid to a generid string and an integer
 * score, with a local change flag.
 */
package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZINVITATIONCODERECORDS")
public class InvitationCodeRecords implements Serializable {

	private static final long serialVersionUID = -4393241697182158356L;

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = UID)
	public String uid;
	
	/**
	 * Here generid is a String column, unlike the integer generid key in CustomTask.
	 */
	@DatabaseField(columnName = GENERID)
	public String generid;

	@DatabaseField(columnName = SCORES)
	public int scores;
	
	/**
	 * The column default is 1; the Java field starts at 0 unless set.
	 */
	@DatabaseField(columnName = HAS_LOCAL_CHANGE, defaultValue = "1")
	public  int has_local_change;
	
	public static final String GENERID="generid";
	public static final String UID="uid";
	public static final String SCORES="scores";
	public static final String HAS_LOCAL_CHANGE="has_local_change";

}
