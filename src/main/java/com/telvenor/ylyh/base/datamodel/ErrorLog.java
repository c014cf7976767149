/*
 * ORMLite row for table ERRORLOGS that stores one text entry under a generated id, which
 * JsonIgnore keeps out of JSON.
 */
package com.telvenor.ylyh.base.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ERRORLOGS")
public class ErrorLog implements Serializable {
	private static final long serialVersionUID = -6601828746820555305L;
	@DatabaseField(generatedId = true)
	@JsonIgnore
	public int id;
	@DatabaseField(columnName = "content")
	public String content;
}
