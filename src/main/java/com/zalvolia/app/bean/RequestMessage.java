/*
 * Carries a server reply's error flag and message text; the flag is a string, not a boolean.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

//请求返回信息

public class RequestMessage implements Serializable {
	private String isError;
	private String message;

	public String getIsError() {
		return isError;
	}

	public String getMessage() {
		return message;
	}
}
