package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A recipe (pianfang) of the catalogue. id is the supplied server key. The array fields are
 * stored serialized, so SQL cannot filter on their elements.
 */
@DatabaseTable(tableName = "ZPIANFANG")
public class PianFang implements Serializable {

	private static final long serialVersionUID = -5596441391361788283L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "shortId")
	public String shortId;

	@DatabaseField(columnName = "peiliao")
	public String peiliao;

	@DatabaseField(columnName = "zuofa")
	public String zuofa;

	@DatabaseField(columnName = "gongxiao")
	public String gongxiao;

	@DatabaseField(columnName = "jinji")
	public String jinji;

	@DatabaseField(columnName = "ref")
	public String ref;

	@DatabaseField(columnName = "category", dataType = DataType.SERIALIZABLE)
	public int[] category;

	@DatabaseField(columnName = "cycle", dataType = DataType.SERIALIZABLE)
	public int[] cycle;

	@DatabaseField(columnName = "matters", dataType = DataType.SERIALIZABLE)
	public int[] matters;

	@DatabaseField(columnName = "tagID", dataType = DataType.SERIALIZABLE)
	public int[] tagID;
}
