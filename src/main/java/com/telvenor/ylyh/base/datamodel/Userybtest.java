/*
 * Maps one readiness-test record to its table through ORMLite annotations. The database generates
 * id, and uid is not the key, so one user can have several rows.
 */
package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The user's pregnancy-readiness test: the ids of the checked tags, with height and weight.
 */
@DatabaseTable(tableName = "ZUSERYBTEST")
public class Userybtest implements Serializable {

	private static final long serialVersionUID = 6879155427263335187L;

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "uid")
	public String uid;

	/**
	 * The whole array is written as one serialized value, so it is read and replaced as a unit and
	 * a query cannot match a single tag id.
	 */
	@DatabaseField(columnName = "detail", dataType = DataType.SERIALIZABLE)
	public int[] detail;

	@DatabaseField(columnName = "height")
	public double height;

	@DatabaseField(columnName = "weight")
	public double weight;

	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change;
}
