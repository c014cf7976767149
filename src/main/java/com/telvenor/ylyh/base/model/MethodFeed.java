/*
 * Serializable feed payload of an action string and a method_name string.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class MethodFeed implements Serializable {
	private static final long serialVersionUID = -1438874115344716693L;

	public String action;
	public String method_name;
}
