/*
 * Serializable wrapper holding a ResponseParams object and a request_id string.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class PushResponse implements Serializable {

	private static final long serialVersionUID = 7028974727452942203L;

	public ResponseParams response_params;

	public String request_id;
}
