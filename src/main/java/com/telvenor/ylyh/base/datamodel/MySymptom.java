package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A symptom the user defined. symptomId is the supplied key: below 10000 until the server has
 * given its own id. degree holds the option names as "a-b-c".
 */
@DatabaseTable(tableName = "ZMYSYMPTOM")
public class MySymptom implements Serializable {

	private static final long serialVersionUID = 2291093660766125373L;

	@DatabaseField(columnName = "symptomId", id = true)
	public int symptomId;

	@DatabaseField(columnName = "symptomName")
	public String symptomName;

	@DatabaseField(columnName = "degree")
	public String degree;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "status")
	public int status;

	@DatabaseField(columnName = "isdel")
	public int isdel;

	@DatabaseField(columnName = "createTime")
	public String createTime;

	@DatabaseField(columnName = "deleteTime")
	public String deleteTime;

	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change;
}
