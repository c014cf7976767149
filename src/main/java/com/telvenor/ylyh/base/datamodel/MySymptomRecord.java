package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One day's record of the user's own symptoms. id is the supplied key uid + date, and
 * mySymptomRecord holds the selections as SymptomSelect JSON.
 */
@DatabaseTable(tableName = "ZMYSYMPTOMRECORD")
public class MySymptomRecord implements Serializable {

	private static final long serialVersionUID = -6003460913402716419L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "date")
	public String date;

	@DatabaseField(columnName = "mySymptomRecord")
	public String mySymptomRecord;

	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change;
}
