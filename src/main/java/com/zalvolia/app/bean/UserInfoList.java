/*
 * Holds one page of users from a server reply, with its page size and an optional notice; the user
 * list starts out empty.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//用户列表

public class UserInfoList implements Serializable {
	private int pageSize;
	private List<UserInfo> userslist = new ArrayList<UserInfo>();
	private Notice notice;

	public int getPageSize() {
		return pageSize;
	}

	public List<UserInfo> getUserslist() {
		return userslist;
	}

	public Notice getNotice() {
		return notice;
	}
}
