/*
 * Serializable history entry with a timestamp, an integer type, and description and content
 * strings.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class RecordHistory implements Serializable {

	private static final long serialVersionUID = -2330812884899083470L;

	/**
	 * Set to the current epoch milliseconds when the object is created; Java deserialization
	 * restores the saved value instead of taking a new time.
	 */
	public long timestamp = System.currentTimeMillis();

	public int type;

	public String description;

	public String content;

}
