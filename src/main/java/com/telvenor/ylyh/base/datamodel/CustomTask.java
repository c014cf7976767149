package com.telvenor.ylyh.base.datamodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZCUSTOMTASK")
public class CustomTask implements Serializable {

	private static final long serialVersionUID = -94346730919126227L;

	/**
	 * The database assigns this key on insert, so it is set only after the row has been created.
	 */
	@DatabaseField(generatedId = true, columnName = GENERID)
	public int generid;

	/**
	 * Stored in column "uid" and read from or written to the JSON property "uid", although the
	 * Java name is suid.
	 */
	@DatabaseField(columnName = UID)
	@JsonProperty(value = "uid")
	public String suid;

	@DatabaseField(columnName = ID,defaultValue="0" )
	public int id;
	
	@DatabaseField(columnName = TITLE)
	public String title;
	
	@DatabaseField(columnName = DESC)
	public String desc;
	
	
	/**
	 * The column default is 1, but the Java field starts at 0, so a new object carries 0 until a
	 * caller sets it.
	 */
	@DatabaseField(columnName = HAS_LOCAL_CHANGE, defaultValue = "1")
	public int has_local_change;
	
	/**
	 * Kept in column "addtime" but named "createtime" in JSON.
	 */
	@DatabaseField(columnName = ADDTIME)
	@JsonProperty(value = "createtime")
	public String addtime;

	@DatabaseField(columnName = UPDATETIME)
	public String updatetime;
	
	@DatabaseField(columnName = LOCAL_ID)
	public int local_id;
	
    
	public static final String GENERID="generid";
	public static final String UID="uid";
	public static final String ID="id";
	public static final String TITLE="title";
	public static final String DESC="desc";
	public static final String ADDTIME="addtime";
	public static final String UPDATETIME="updatetime";
	public static final String HAS_LOCAL_CHANGE = "has_local_change";
	public static final String LOCAL_ID = "local_id";
	

}
