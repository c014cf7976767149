package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A romantic tip, seeded from the bundled romaticcontent.json. recommend_period is the phase of
 * the cycle it suits (4 for every phase); gender is 1 for men and 2 for women.
 */
@DatabaseTable(tableName = "ZROMANTICCONTENT")
public class RomanticContent implements Serializable {

	private static final long serialVersionUID = 1902416003364880951L;

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "content")
	public String content;

	@DatabaseField(columnName = "recommend_period")
	public int recommend_period;

	@DatabaseField(columnName = "gender", defaultValue = "0")
	public int gender;
}
