/*
 * Holds one page of teams from a server reply, with its page size and an optional notice; the team
 * list starts out empty.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//团队列表

public class TeamList implements Serializable {
	private int pageSize;
	private List<Team> teamlist = new ArrayList<Team>();
	private Notice notice;

	public int getPageSize() {
		return pageSize;
	}

	public List<Team> getTeamlist() {
		return teamlist;
	}

	public Notice getNotice() {
		return notice;
	}
}
