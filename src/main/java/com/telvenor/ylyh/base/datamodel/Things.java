package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One task of the user's plan (treatment, pianfang, yaoshan, jiankangrenwu or customtask). id is
 * a supplied key made of uid + type + type_id. type_id is stored in column "task_id", the name
 * the statistics update and the alarm receiver query.
 */
@DatabaseTable(tableName = "ZTHINGS")
public class Things implements Serializable {

	private static final long serialVersionUID = -3300954917464207721L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "type")
	public String type;

	@DatabaseField(columnName = "task_id")
	public String type_id;

	@DatabaseField(columnName = "title")
	public String title;

	/**
	 * Reminder time "H:mm", with hour and minute also kept apart.
	 */
	@DatabaseField(columnName = "doTime")
	public String doTime;

	@DatabaseField(columnName = "hour")
	public String hour;

	@DatabaseField(columnName = "minute")
	public String minute;

	@DatabaseField(columnName = "is_remind")
	public boolean is_remind;

	@DatabaseField(columnName = "status")
	public int status;

	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change;

	@DatabaseField(columnName = "star")
	public String star;

	/**
	 * Use count from the statistics reply, and the day (yyyyMMdd) it was last fetched.
	 */
	@DatabaseField(columnName = "useCount")
	public String useCount;

	@DatabaseField(columnName = "getcountDate")
	public String getcountDate;
}
