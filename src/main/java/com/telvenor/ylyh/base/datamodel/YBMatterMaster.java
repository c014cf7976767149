package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One matter (a thing to attend to while preparing for pregnancy), seeded from the bundled
 * MatterMaster.json. code is the number other data refers to; dimension is the report dimension
 * it belongs to.
 */
@DatabaseTable(tableName = "ZYBMATTERMASTER")
public class YBMatterMaster implements Serializable {

	private static final long serialVersionUID = -6180862440851300451L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "code")
	public int code;

	@DatabaseField(columnName = "name")
	public String name;

	@DatabaseField(columnName = "dimension", defaultValue = "0")
	public int dimension;
}
