package com.zalvolia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//活动列表

public class ActionTestList implements Serializable {
	private int pageSize;
	private List<ActionTest> actionslist = new ArrayList<ActionTest>();
	private Notice notice;

	public int getPageSize() {
		return pageSize;
	}

	public List<ActionTest> getActionslist() {
		return actionslist;
	}

	public Notice getNotice() {
		return notice;
	}
}
