/*
 * ORMLite row for table ZFEEDSWITCH that holds one on/off flag per recorded category for a user
 * suid, such as temperature, weight, mood and symptom. The constants name each switch column.
 * Several constants differ from their columns in spelling or wording; for example, YMTESTSWITCH
 * maps to "test" and YIMASWITCH maps to "yimaperiod".
 */
package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZFEEDSWITCH")
public class FeedSwtich implements Serializable {
         
	private static final long serialVersionUID = -9190661982471801536L;

	@DatabaseField(columnName="suid")
	public String suid;
	
	/**
	 * The generated key; suid is not declared unique, so one suid can have more than one row.
	 */
	@DatabaseField(generatedId=true)
	public int id;
	
	/**
	 * Each boolean column starts false in Java, so a new row has every switch off until it is set.
	 */
	@DatabaseField(columnName="temperature")
	public boolean temperature;
	
	@DatabaseField(columnName="weight")
	public boolean weight;
	
	@DatabaseField(columnName="custom_task")
	public boolean custom_task;
	
	@DatabaseField(columnName="mood")
	public boolean mood;

	@DatabaseField(columnName="symptom")
	public boolean symptom;
	
	@DatabaseField(columnName="method")
	public boolean method;
	
	@DatabaseField(columnName="ovulation")
	public boolean ovulation;
	
	@DatabaseField(columnName="defecate")
	public boolean defecate;
	
	@DatabaseField(columnName="test")
	public boolean test;
	
	@DatabaseField(columnName="yimaperiod")
	public boolean yimaperiod;
	
	@DatabaseField(columnName="fangshi")
	public boolean fangshi;
	
	/**
	 * The column default is 1 and the Java field starts at 0; HASLOCALCHANGE holds
	 * "haslocalchange", which matches this column name.
	 */
	@DatabaseField(columnName=HASLOCALCHANGE,defaultValue="1")
	public  int haslocalchange;
	
	
	public static final String SUID="suid";
	public static final String TEMPERATURESWITCH="temperature";
	public static final String WEIGHTSWITCH="weight";
	public static final String CUSTOMTASKSWITCH="custom_task";
	public static final String MOODSWITCH="mood";
	public static final String SYMTPOMSWITCH="symptom";
	public static final String METHODSWITCH="method";
	public static final String OVULATIONSWITCH="ovulation";
	public static final String DEFECATESWITCH="defecate";
	public static final String YMTESTSWITCH="test";
	public static final String YIMASWITCH="yimaperiod";
	public static final String FANGSHISWITCH="fangshi";
	
	
	
	
	public static final String HASLOCALCHANGE="haslocalchange";

}
