package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One taken test: testType 0 is the menstrual-type test, 1 the constitution (tizhi) test.
 * testTime is in seconds. id is the generated local key.
 */
@DatabaseTable(tableName = "ZMYTESTRECORD")
public class MyTestRecord implements Serializable {

	private static final long serialVersionUID = 8713361541000573394L;

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "testType")
	public int testType;

	@DatabaseField(columnName = "detail")
	public String detail;

	@DatabaseField(columnName = "testAnswer")
	public String testAnswer;

	@DatabaseField(columnName = "tizhiCode")
	public String tizhiCode;

	@DatabaseField(columnName = "tizhiName")
	public String tizhiName;

	@DatabaseField(columnName = "totalScore")
	public String totalScore;

	@DatabaseField(columnName = "testTime")
	public long testTime;

	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change;
}
