package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A table of an older version that the database still creates. No code reads or writes its
 * rows, so it holds only its supplied key.
 */
@DatabaseTable(tableName = "ZYUNCHENGYIJI")
public class YunchengYiji implements Serializable {

	private static final long serialVersionUID = 4178843702611925120L;

	@DatabaseField(columnName = "id", id = true)
	public String id;
}
