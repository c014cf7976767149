package com.telvenor.ylyh.base.datamodel;

import com.telvenor.ylyh.base.model.YMPeriod;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The account and its cycle data. suid is the supplied key ("t1001" for a trial user). Dates are
 * yyyyMMdd except birthday (yyyy-MM-dd); ymTestTime and zyTestTime are in seconds.
 */
@DatabaseTable(tableName = "ZUSER")
public class User implements Serializable {

	private static final long serialVersionUID = 7329513820519634436L;

	@DatabaseField(columnName = "suid", id = true)
	public String suid;

	@DatabaseField(columnName = "loginname")
	public String loginname;

	@DatabaseField(columnName = "password")
	public String password;

	@DatabaseField(columnName = "nickname")
	public String nickname;

	/**
	 * Set when the nickname was changed locally and still has to be uploaded.
	 */
	@DatabaseField(columnName = "needuploadnickname")
	public boolean needuploadnickname;

	@DatabaseField(columnName = "email")
	public String email;

	@DatabaseField(columnName = "avatar")
	public String avatar;

	@DatabaseField(columnName = "birthday")
	public String birthday;

	@DatabaseField(columnName = "gender")
	public int gender;

	@DatabaseField(columnName = "height")
	public double height;

	@DatabaseField(columnName = "weight")
	public double weight;

	@DatabaseField(columnName = "disease")
	public String disease;

	@DatabaseField(columnName = "isHealth")
	public boolean isHealth;

	@DatabaseField(columnName = "isPregnant")
	public boolean isPregnant;

	@DatabaseField(columnName = "pregnantedDate")
	public String pregnantedDate;

	/**
	 * First day of the last period, yyyyMMdd.
	 */
	@DatabaseField(columnName = "lastYMDateStr")
	public String lastYMDateStr;

	@DatabaseField(columnName = "ymCycle")
	public int ymCycle;

	@DatabaseField(columnName = "mensesDays")
	public int mensesDays;

	@DatabaseField(columnName = "averageMensDay")
	public double averageMensDay;

	@DatabaseField(columnName = "averageYmCycle")
	public double averageYmCycle;

	@DatabaseField(columnName = "currentYMDelayDays", defaultValue = "0")
	public int currentYMDelayDays;

	@DatabaseField(columnName = "currentMensesDays")
	public int currentMensesDays;

	@DatabaseField(columnName = "egg_prepare_days", defaultValue = "0")
	public int egg_prepare_days;

	/**
	 * The predicted cycle, stored as one serialized object.
	 */
	@DatabaseField(columnName = "ymPeriod", dataType = DataType.SERIALIZABLE)
	public YMPeriod ymPeriod;

	/**
	 * Menstrual-type test: the type code, the answers as JSON ({"tagId":value,...}) and when it
	 * was taken.
	 */
	@DatabaseField(columnName = "ymType")
	public String ymType;

	@DatabaseField(columnName = "ymTest")
	public String ymTest;

	@DatabaseField(columnName = "ymTestTime")
	public long ymTestTime;

	@DatabaseField(columnName = "seriousTagIDs", dataType = DataType.SERIALIZABLE)
	public int[] seriousTagIDs;

	/**
	 * Up to three tag names for each of the four phases of the cycle.
	 */
	@DatabaseField(columnName = "periodTag0", dataType = DataType.SERIALIZABLE)
	public String[] periodTag0;

	@DatabaseField(columnName = "periodTag1", dataType = DataType.SERIALIZABLE)
	public String[] periodTag1;

	@DatabaseField(columnName = "periodTag2", dataType = DataType.SERIALIZABLE)
	public String[] periodTag2;

	@DatabaseField(columnName = "periodTag3", dataType = DataType.SERIALIZABLE)
	public String[] periodTag3;

	/**
	 * Constitution (tizhi) test: the type code and when it was taken.
	 */
	@DatabaseField(columnName = "zyTizhiCode")
	public String zyTizhiCode;

	@DatabaseField(columnName = "zyTestTime")
	public long zyTestTime;

	@DatabaseField(columnName = "hasLocalChange", defaultValue = "1")
	public int hasLocalChange;
}
