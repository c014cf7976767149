/*
 * ORMLite row for table ZMATTERSANDTAGREVIEW that holds one review entry, keyed by review_id, with
 * a type, a type id and name, a status, a count and a dimension for a user.
 */
package com.telvenor.ylyh.base.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZMATTERSANDTAGREVIEW")
public class MattersandtagReview implements Serializable {

	private static final long serialVersionUID = -2711955247356304413L;
	/**
	 * review_id is the primary key, so storing the same review_id again targets the same row.
	 */
	@DatabaseField(columnName = "review_id", id = true)
	public String review_id;
	/**
	 * The Java field is suid, but the column is "uid".
	 */
	@DatabaseField(columnName = "uid")
	public String suid;
	@DatabaseField(columnName = "type")
	public String type;
	@DatabaseField(columnName = "type_id")
	public int type_id;
	@DatabaseField(columnName = "status")
	public int status;
	@DatabaseField(columnName = "type_name")
	public String type_name;
	@DatabaseField(columnName = "count")
	public int count;
	@DatabaseField(columnName = "dimension",defaultValue="0")
	public int dimension;

	/**
	 * Starts at 1 in Java and in the column default, so new or changed reviews are flagged;
	 * JsonIgnore keeps the flag out of JSON.
	 */
	@JsonIgnore
	@DatabaseField(columnName = "has_local_change", defaultValue = "1")
	public int has_local_change = 1;
}
