/*
 * ORMLite row for table ZAPPINTEGRAL holding an integer amount (num) with a date string and a type
 * string for one uid. It is Serializable, and the column constants at the bottom are the names
 * that queries should use.
 */
package com.telvenor.ylyh.base.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZAPPINTEGRAL")
public class AppIntegral implements Serializable {
	private static final long serialVersionUID = 1291942387918281315L;
	
	/**
	 * uid and the generated id are stored in the database, but JsonIgnore keeps both out of
	 * Jackson output and input.
	 */
	@DatabaseField(columnName = UID)
	@JsonIgnore
	public String uid;
	
	@DatabaseField(columnName = DATE)
	public String date;
	
	@DatabaseField(columnName = NUM)
	public int num;
	
	@DatabaseField(columnName = TYPE)
	public String type;
	
	@DatabaseField(generatedId=true)
	@JsonIgnore
	public int id;
	
	public static final String UID="uid";
	public static final String DATE="date";
	public static final String NUM="num";
	public static final String TYPE="type";
	

}
