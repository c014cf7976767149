/*
 * ORMLite row for table ZAPPSTATISTICS that logs one action with its info text, time string and
 * device id.
 */
package com.telvenor.ylyh.base.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZAPPSTATISTICS")
public class AppStatistics  implements Serializable{
	
	private static final long serialVersionUID = -8966507584700295242L;
	@DatabaseField(columnName = "action")
	public String action;
	@DatabaseField(columnName = "actioninfo")
	public String actioninfo;
	@DatabaseField(columnName = "actiontime")
	public String actiontime;
	@DatabaseField(columnName = "deviceid")
	public String deviceid;
	@DatabaseField(generatedId=true)
	@JsonIgnore
	public int id;
	/**
	 * Starts at 1 both in Java and as the column default, so a newly built row counts as changed
	 * locally; JsonIgnore keeps this flag and the generated id out of JSON.
	 */
	@DatabaseField(columnName =  "has_local_change",defaultValue="1")
	@JsonIgnore
	public int has_local_change=1;
}
