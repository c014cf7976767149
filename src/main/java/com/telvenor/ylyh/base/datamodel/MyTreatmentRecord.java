package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One finished use of a method: finishTime is yyyyMMdd and peroid the phase of the cycle it fell
 * in. id is the generated local key.
 */
@DatabaseTable(tableName = "ZMYTREATMENTRECORD")
public class MyTreatmentRecord implements Serializable {

	private static final long serialVersionUID = 4446405383929640741L;

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "treatmentID")
	public String treatmentID;

	@DatabaseField(columnName = "treatmentType")
	public String treatmentType;

	@DatabaseField(columnName = "methodName")
	public String methodName;

	@DatabaseField(columnName = "finishTime")
	public String finishTime;

	@DatabaseField(columnName = "peroid")
	public int peroid;

	@DatabaseField(columnName = "methodTagID", dataType = DataType.SERIALIZABLE)
	public int[] methodTagID;

	/**
	 * Starts at 1 in both Java and the column default, so a new record is uploaded.
	 */
	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change = 1;
}
