/*
 * ORMLite row for table ZMENSENCENEWS that stores an entry keyed by a string id, with a name, an
 * explanation, a type code, an integer array of codes and a further ymExplain text. Jackson reads
 * the JSON names _id, name, explain and code into differently named fields, and the constants give
 * the column names for queries.
 */
package com.telvenor.ylyh.base.datamodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZMENSENCENEWS")
public class MCNews implements Serializable {

	private static final long serialVersionUID = 1222970403554021809L;

	/**
	 * The string primary key is filled from JSON "_id", so ORMLite create-or-update by id replaces
	 * an entry that has the same _id.
	 */
	@DatabaseField(columnName = "id", id = true)
	@JsonProperty(value = "_id")
	public String id;
	
	@DatabaseField(columnName = "MCNAME")
	@JsonProperty(value = "name")
	public String mcName;
	
	@DatabaseField(columnName = "MCEXLPAIN")
	@JsonProperty(value = "explain")
	public String mcexplain;
	
	@DatabaseField(columnName = "MCType")
	@JsonProperty(value = "code")
	public String mcType;
	
	/**
	 * Stored as a serialized blob; with no JsonProperty set, Jackson uses the field name
	 * "matters".
	 */
	@DatabaseField(columnName = "MCmatters",dataType = DataType.SERIALIZABLE)
	public int[] matters;
	
	@DatabaseField(columnName = "ymExplain")
	public String ymExplain;
	
	/**
	 * The constants hold the column names as they are, including MCEXLPAIN and the mixed-case
	 * McType and MCmatters.
	 */
	public static final String ID="id";
	public static final String MCNAME ="MCNAME";
	public static final String MCEXLPAIN ="MCEXLPAIN";
	public static final String McType ="MCType";
	public static final String MCmatters ="MCmatters";
	public static final String YMEXPLAIN ="ymExplain";

}
