package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One question (tag) of the menstrual-type test (testType 0) or the pregnancy-readiness test
 * (testType 1), seeded from the bundled question files. tagID is the supplied key.
 */
@DatabaseTable(tableName = "ZYMQUESTION")
public class YMQuestion implements Serializable {

	private static final long serialVersionUID = -4479418569209964311L;

	@DatabaseField(columnName = "tagID", id = true)
	public int tagID;

	@DatabaseField(columnName = "tag")
	public String tag;

	@DatabaseField(columnName = "shortTag")
	public String shortTag;

	@DatabaseField(columnName = "explain")
	public String explain;

	@DatabaseField(columnName = "type")
	public int type;

	@DatabaseField(columnName = "orderId")
	public int orderId;

	@DatabaseField(columnName = "testType", defaultValue = "0")
	public int testType;

	@DatabaseField(columnName = "readyMonth", defaultValue = "0")
	public int readyMonth;

	@DatabaseField(columnName = "dimensionForYBReport", defaultValue = "0")
	public int dimensionForYBReport;

	/**
	 * Codes of the matters (YBMatterMaster) the question points to, serialized.
	 */
	@DatabaseField(columnName = "matters", dataType = DataType.SERIALIZABLE)
	public int[] matters;

	@DatabaseField(columnName = "pregnantexp")
	public String pregnantexp;
}
