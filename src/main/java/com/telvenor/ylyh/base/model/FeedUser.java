/*
 * Serializable user summary for feed items: name, gender and uid strings plus normal and large
 * avatar URL strings.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class FeedUser implements Serializable {
	private static final long serialVersionUID = -1269761544678505883L;

	public String avatar_url;
	public String name;
	public String gender;
	public String uid;
	public String avatar_large_url;
}
