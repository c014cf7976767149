package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One answer of the symptom feedback, seeded from the bundled symptomfeedback.json: the symptom
 * it answers, the answer and its picture.
 */
@DatabaseTable(tableName = "ZSYMPTOMFEEDBACK")
public class SymptomFeedBack implements Serializable {

	private static final long serialVersionUID = -1210734655468066395L;

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "symptemID")
	public int symptemID;

	@DatabaseField(columnName = "answerID")
	public int answerID;

	@DatabaseField(columnName = "picString")
	public String picString;
}
