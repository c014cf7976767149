package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A physical treatment method of the catalogue. id is the supplied server key. The array fields
 * are stored serialized, so SQL cannot filter on their elements.
 */
@DatabaseTable(tableName = "ZTREATMENT")
public class Treatment implements Serializable {

	private static final long serialVersionUID = 6163960212412366307L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "point", dataType = DataType.SERIALIZABLE)
	public String[] point;

	@DatabaseField(columnName = "checkpoint", dataType = DataType.SERIALIZABLE)
	public String[] checkpoint;

	@DatabaseField(columnName = "tools")
	public String tools;

	@DatabaseField(columnName = "attention")
	public String attention;

	@DatabaseField(columnName = "theory")
	public String theory;

	@DatabaseField(columnName = "ref")
	public String ref;

	@DatabaseField(columnName = "category", dataType = DataType.SERIALIZABLE)
	public int[] category;

	@DatabaseField(columnName = "matters", dataType = DataType.SERIALIZABLE)
	public int[] matters;

	@DatabaseField(columnName = "tagID", dataType = DataType.SERIALIZABLE)
	public int[] tagID;

	/**
	 * The steps as the server sends them; they are stored as TreatmentStep rows, not in this
	 * table.
	 */
	public List<TreatmentStep> steps;
}
