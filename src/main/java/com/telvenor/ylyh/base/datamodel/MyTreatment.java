/*
 * Maps one ZMYTREATMENT row through OrmLite annotations. Unlike several of its sibling tables, it
 * has no has_local_change column.
 */
package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A method of the user's plan for one phase of the cycle (methodYMCycle). isValid 1 keeps it in
 * use; id is the generated local key.
 */
@DatabaseTable(tableName = "ZMYTREATMENT")
public class MyTreatment implements Serializable {

	private static final long serialVersionUID = -1364525016830212207L;

	/**
	 * Leave id at 0 on a new object, and OrmLite fills it in from the database when the row is
	 * created.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "methodID")
	public String methodID;

	@DatabaseField(columnName = "methodType")
	public String methodType;

	@DatabaseField(columnName = "methodName")
	public String methodName;

	@DatabaseField(columnName = "methodScore")
	public String methodScore;

	@DatabaseField(columnName = "doTime")
	public String doTime;

	@DatabaseField(columnName = "stopNotification")
	public int stopNotification;

	@DatabaseField(columnName = "methodYMPeriodState")
	public int methodYMPeriodState;

	@DatabaseField(columnName = "methodYMCycle")
	public int methodYMCycle;

	@DatabaseField(columnName = "isValid")
	public int isValid;

	@DatabaseField(columnName = "itype")
	public int itype;

	@DatabaseField(columnName = "feeling")
	public String feeling;
}
