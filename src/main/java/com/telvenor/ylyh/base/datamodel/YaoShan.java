package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A medicinal dish (yaoshan) of the catalogue. id is the supplied server key. The array fields
 * are stored serialized, so SQL cannot filter on their elements.
 */
@DatabaseTable(tableName = "ZYAOSHAN")
public class YaoShan implements Serializable {

	private static final long serialVersionUID = 3310789361525735406L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "ysid")
	public String ysid;

	@DatabaseField(columnName = "shicai")
	public String shicai;

	@DatabaseField(columnName = "method")
	public String method;

	@DatabaseField(columnName = "effect")
	public String effect;

	@DatabaseField(columnName = "notice")
	public String notice;

	@DatabaseField(columnName = "ref")
	public String ref;

	@DatabaseField(columnName = "category", dataType = DataType.SERIALIZABLE)
	public int[] category;

	@DatabaseField(columnName = "matters", dataType = DataType.SERIALIZABLE)
	public int[] matters;

	@DatabaseField(columnName = "tagID", dataType = DataType.SERIALIZABLE)
	public int[] tagID;
}
