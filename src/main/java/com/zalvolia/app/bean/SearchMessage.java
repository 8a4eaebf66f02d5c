/*
 * Holds one activity the user may manage: its numeric id and its display name, both read-only.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;

//可管理的活动

public class SearchMessage implements Serializable {
	private int act_id;
	private String act_name;

	public int getAct_id() {
		return act_id;
	}

	public String getAct_name() {
		return act_name;
	}
}
