package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One step of a treatment, shown in ascending order. treatmentID, stored in column
 * "ZTREATMENTID", is the id of the Treatment it belongs to. xuewei, meridian and img name the
 * step's picture; times and duration say how long it lasts.
 */
@DatabaseTable(tableName = "ZTREATMENTSTEP")
public class TreatmentStep implements Serializable {

	private static final long serialVersionUID = -7262917880398470312L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "ZTREATMENTID")
	public String treatmentID;

	@DatabaseField(columnName = "order")
	public int order;

	@DatabaseField(columnName = "xuewei")
	public String xuewei;

	@DatabaseField(columnName = "meridian")
	public String meridian;

	@DatabaseField(columnName = "img")
	public String img;

	@DatabaseField(columnName = "content")
	public String content;

	@DatabaseField(columnName = "times")
	public int times;

	@DatabaseField(columnName = "duration")
	public int duration;
}
