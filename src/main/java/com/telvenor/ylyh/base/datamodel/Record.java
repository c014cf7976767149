package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day's record. id is the supplied key suid + date and is stored in column "record_id";
 * suid is stored in column "uid". ymStatus 1 marks a period start, 2 its end and 3 a one-day
 * period. recordNewMask holds one bit per kind of entry (see RecordUtil).
 */
@DatabaseTable(tableName = "ZRECORD")
public class Record implements Serializable {

	private static final long serialVersionUID = -1853187614582936624L;

	@DatabaseField(columnName = "record_id", id = true)
	public String id;

	@DatabaseField(columnName = "uid")
	public String suid;

	/**
	 * The day, yyyyMMdd.
	 */
	@DatabaseField(columnName = "date")
	public String date;

	@DatabaseField(columnName = "ymStatus")
	public int ymStatus;

	@DatabaseField(columnName = "recordYMEnd")
	public boolean recordYMEnd;

	@DatabaseField(columnName = "ymPeriodState")
	public int ymPeriodState;

	@DatabaseField(columnName = "recordmask")
	public int recordmask;

	@DatabaseField(columnName = "recordNewMask", defaultValue = "0")
	public int recordNewMask;

	@DatabaseField(columnName = "recordOvulation", defaultValue = "0")
	public int recordOvulation;

	@DatabaseField(columnName = "fangshi")
	public boolean fangshi;

	@DatabaseField(columnName = "defecate")
	public boolean defecate;

	@DatabaseField(columnName = "diary")
	public String diary;

	@DatabaseField(columnName = "mood")
	public String mood;

	@DatabaseField(columnName = "weight")
	public double weight;

	@DatabaseField(columnName = "temperature")
	public double temperature;

	/**
	 * The old form of the symptoms: one degree per built-in symptom, by position.
	 */
	@DatabaseField(columnName = "symptomList", dataType = DataType.SERIALIZABLE)
	public ArrayList<Integer> symptomList;

	/**
	 * The symptoms as SymptomSelect JSON.
	 */
	@DatabaseField(columnName = "symptomRecord")
	public String symptomRecord;

	@DatabaseField(columnName = "haslocalchange", defaultValue = "1")
	public int haslocalchange;
}
