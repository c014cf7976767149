/*
 * ORMLite row for table ZRECORD with three string columns and no id field, so rows can be created
 * and queried, but ORMLite's id-based update and delete do not apply.
 */
package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZRECORD")
public class Menseslog implements Serializable {
	private static final long serialVersionUID = 2674724679874163056L;

	@DatabaseField(columnName = "periodLong")
	public String periodLong;
	
	@DatabaseField(columnName = "mensesLong")
	public String mensesLong;
	
	@DatabaseField(columnName = "displayDataString")
	public String displayDataString;
}
