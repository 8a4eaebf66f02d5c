package com.zalvolia.app.bean;

import java.io.Serializable;

//收藏: type 0活动 1团队 2个人 3新闻 其它商品

public class Favorite implements Serializable {
	private int id;
	private String favid;
	private int type;
	private String title;

	public int getId() {
		return id;
	}

	public String getFavid() {
		return favid;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
