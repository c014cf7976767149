/*
 * ORMLite row for table ZJIANKANGRENWU that stores one entry, keyed by its string id, with a name,
 * an image reference, several text fields and two integer arrays of codes.
 */
package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZJIANKANGRENWU")
public class JianKangRenWu implements Serializable {

	private static final long serialVersionUID = -2378722997720491985L;
	/**
	 * id = true makes this string the primary key, so ORMLite's id-based update, delete and
	 * createOrUpdate work by this value.
	 */
	@DatabaseField(columnName = "id", id = true)
	public String id;
	@DatabaseField(columnName = "name")
	public String name;
	@DatabaseField(columnName = "img")
	public String img;
	@DatabaseField(columnName = "efficacy")
	public String efficacy;
	@DatabaseField(columnName = "neirong")
	public String neirong;
	@DatabaseField(columnName = "pregnantexp")
	public String pregnantexp;
	@DatabaseField(columnName = "zhuyishixiang")
	public String zhuyishixiang;
	/**
	 * Both int arrays are stored as Java-serialized blobs, so they cannot be filtered by element
	 * in SQL and must be read back whole.
	 */
	@DatabaseField(columnName = "category", dataType = DataType.SERIALIZABLE)
	public int[] category;
	@DatabaseField(columnName = "matters", dataType = DataType.SERIALIZABLE)
	public int[] matters;
}
