/*
 * Serializable set of review fields: star and content strings, integer category and pid, a ctype
 * string and a treatment_id.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class EvaluateParam implements Serializable {

	private static final long serialVersionUID = -3501577815216368626L;

	public String star;

	public String content;

	public int category;

	public int pid;

	public String ctype;

	public String treatment_id;
}
