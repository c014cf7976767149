/*
 * Serializable feed payload with one integer action_num, unlike FangshiAndDefecateFeed, where
 * action_num is a boolean.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class OvulationFeed implements Serializable {
	private static final long serialVersionUID = 1244529961352986603L;
	
	public int action_num;

}
