package com.telvenor.ylyh.base.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One notification shown in the app. id is the supplied key suid + type + "-" + date, so there is
 * one row per user, type and day. time is in seconds. The table keeps its historical name
 * ZNOTIIFCATION.
 */
@DatabaseTable(tableName = "ZNOTIIFCATION")
public class NotificationContent implements Serializable {

	private static final long serialVersionUID = -2429526981012946409L;

	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "suid")
	public String suid;

	@DatabaseField(columnName = "notificationType")
	public String notificationType;

	@DatabaseField(columnName = "typeId")
	public String typeId;

	@DatabaseField(columnName = "notificationTitle")
	public String notificationTitle;

	@DatabaseField(columnName = "content")
	public String content;

	@DatabaseField(columnName = "url")
	public String url;

	@DatabaseField(columnName = "dependDate")
	public String dependDate;

	@DatabaseField(columnName = "time")
	public long time;

	@DatabaseField(columnName = "status")
	public int status;

	@DatabaseField(columnName = "isRead")
	public boolean isRead;
}
