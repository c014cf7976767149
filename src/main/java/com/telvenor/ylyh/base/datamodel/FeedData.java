/*
 * ORMLite row for table ZFEEDDATA that stores one feed entry: its id, owner suid, type, texts,
 * detail link and action time. The user and detail objects are kept as serialized blobs. The
 * string constants name the columns for queries, and most of them match the field names.
 */
package com.telvenor.ylyh.base.datamodel;

import com.telvenor.ylyh.base.model.FeedUser;
import com.telvenor.ylyh.base.model.FeedsDetailInfo;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ZFEEDDATA")
public class FeedData implements Serializable{
	private static final long serialVersionUID = -3095887883029246254L;
	
	/**
	 * Defaults to true in Java, so a newly built entry is visible until it is cleared.
	 */
	@DatabaseField(columnName="isShow")
	public boolean isShow=true;
    
	@DatabaseField(columnName="id")
	public String id;
	
	@DatabaseField(columnName=SUID)
	public String suid;
	
	/**
	 * The Java name is created_at, but the column is "createtime", which FEEDCREATTIME names.
	 */
	@DatabaseField(columnName="createtime")
	public String created_at;
	
	@DatabaseField(columnName="type")
	public String type;
	
	@DatabaseField(columnName="text")
	public String text;
	
	/**
	 * DataType.SERIALIZABLE stores the object as Java-serialized bytes, so FeedUser must be
	 * Serializable, and changing its class can break reading rows that are already stored;
	 * detail_info is stored the same way.
	 */
	@DatabaseField(columnName="user",dataType=DataType.SERIALIZABLE)
	public FeedUser user;
	
	/**
	 * Stored as a long so that rows can be ordered by number rather than by string.
	 */
	@DatabaseField(columnName="action_time",dataType=DataType.LONG)
	public long action_time;
	
	@DatabaseField(columnName="detail_url")
	public String detail_url;
	
	@DatabaseField(columnName="detail_info",dataType=DataType.SERIALIZABLE)
	public FeedsDetailInfo detail_info;
	
	@DatabaseField(columnName="detail_text")
	public String detail_text;
	
	@DatabaseField(columnName="feed_action")
	public String feed_action;

	@DatabaseField(columnName="info_time")
	public String info_time;

	/**
	 * The column default is 1, while the Java field starts at 0 unless set.
	 */
	@DatabaseField(columnName=HASLOCALCHANGE,defaultValue="1")
	public  int has_local_change;
	
	/**
	 * localid is the generated primary key; id is an ordinary column and has no uniqueness
	 * enforced here.
	 */
	@DatabaseField(generatedId=true)
	public int localid;
	
	public static final String SUID="suid";
	public static final String ISHOW="isShow";
	public static final String FEEDID="id";
	public static final String FEEDTYPE="type";
	public static final String FEEDTEXT="text";
	public static final String FEEDUSER="user";
	public static final String ACTION_TIME="action_time";
	public static final String FEEDEDTAILURL="detail_url";
	public static final String FEEDINFO="detail_info";
	public static final String FEEDDETAIL="detail_text";
	public static final String FEED_ACTION="feed_action";
	public static final String INFO_TIME="info_time";
	public static final String HASLOCALCHANGE="has_local_change";
	public static final String FEEDCREATTIME="createtime";
    
	public static final String LOCALID="localid";

}
