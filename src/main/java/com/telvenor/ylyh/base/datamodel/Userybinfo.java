package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The user's pregnancy-preparation plan: when it started, the expected date (both yyyyMMdd) and
 * the days of preparation. uid is the supplied key, one row per user.
 */
@DatabaseTable(tableName = "ZUSERYBINFO")
public class Userybinfo implements Serializable {

	private static final long serialVersionUID = -3938017398651396532L;

	@DatabaseField(columnName = "uid", id = true)
	public String uid;

	@DatabaseField(columnName = "start_time")
	public String start_time;

	@DatabaseField(columnName = "expect_time")
	public String expect_time;

	@DatabaseField(columnName = "READYDAYS", defaultValue = "0")
	public int readyDays;

	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change;
}
