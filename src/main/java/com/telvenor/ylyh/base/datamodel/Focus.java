/*
 * ORMLite row for table ZFOCUS that holds a tag string for a combination of three integer codes.
 * Jackson maps the fields to the JSON names cycle, weidu, jijie and DimensionTags, while the
 * columns keep the Java-side names.
 */
package com.telvenor.ylyh.base.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZFOCUS")
public class Focus implements Serializable {

	private static final long serialVersionUID = 3944110287371451274L;

	/**
	 * Both id and orderid exist only locally, because JsonIgnore(true) keeps them out of JSON.
	 */
	@DatabaseField(generatedId = true)
	@JsonIgnore(true)
	public int id;

	@DatabaseField(columnName = "fourphase")
	@JsonProperty(value = "cycle")
	public int fourphase;

	@DatabaseField(columnName = "sixdimensional")
	@JsonProperty(value = "weidu")
	public int sixdimensional;

	@DatabaseField(columnName = "season")
	@JsonProperty(value = "jijie")
	public int season;

	@DatabaseField(columnName = "content")
	@JsonProperty(value = "DimensionTags")
	public String content;

	/**
	 * orderid defaults to 0 in the column, so rows that were never given an order all share 0.
	 */
	@DatabaseField(columnName = "orderid", defaultValue = "0")
	@JsonIgnore(true)
	public int orderid;

}
