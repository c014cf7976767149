package com.telvenor.ylyh.base.datamodel;

import com.telvenor.ylyh.base.model.YMResult;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The texts of one menstrual-type result, stored as one serialized YMResult under its type code.
 */
@DatabaseTable(tableName = "ZYMRESULTBINARY")
public class YMResultBinary implements Serializable {

	private static final long serialVersionUID = 2650316432460040164L;

	@DatabaseField(columnName = "yimaCode", id = true)
	public String yimaCode;

	@DatabaseField(columnName = "result", dataType = DataType.SERIALIZABLE)
	public YMResult result;
}
