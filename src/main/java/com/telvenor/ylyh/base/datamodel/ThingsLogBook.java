package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One day's log of a task. id is a supplied key made of uid + date + type_id.
 */
@DatabaseTable(tableName = "ZTHINGSLOGBOOK")
public class ThingsLogBook implements Serializable {

	private static final long serialVersionUID = -8717009123546006370L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "date")
	public String date;

	@DatabaseField(columnName = "type")
	public String type;

	@DatabaseField(columnName = "type_id")
	public String type_id;

	@DatabaseField(columnName = "status")
	public int status;

	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change;
}
