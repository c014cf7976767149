package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * When a task repeats: from start to end (yyyyMMdd), in one period of the cycle, weekly, monthly
 * or daily. local_id is the generated key the server echoes back after an upload.
 */
@DatabaseTable(tableName = "ZTHINGSREPEAT")
public class ThingsRepeat implements Serializable {

	private static final long serialVersionUID = 5021746150316618932L;

	@DatabaseField(generatedId = true, columnName = "local_id")
	public int local_id;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "task_id")
	public String task_id;

	@DatabaseField(columnName = "task_type")
	public String task_type;

	/**
	 * The field and its JSON name keep the spelling "peroid"; the column is "period".
	 */
	@DatabaseField(columnName = "period")
	public int peroid;

	@DatabaseField(columnName = "start")
	public String start;

	@DatabaseField(columnName = "end")
	public String end;

	@DatabaseField(columnName = "is_repeat")
	public int is_repeat;

	@DatabaseField(columnName = "week")
	public int week;

	@DatabaseField(columnName = "month")
	public int month;

	@DatabaseField(columnName = "status")
	public int status;

	@DatabaseField(columnName = "delete_date")
	public String delete_date;

	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change;
}
