package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A table of an older version that the database still creates and migrates. No code reads or
 * writes its rows, so it holds only its key.
 */
@DatabaseTable(tableName = "ZSYMPTOMCOMPARE")
public class SymptomCompare implements Serializable {

	private static final long serialVersionUID = 3336804263074405232L;

	@DatabaseField(generatedId = true)
	public int id;
}
