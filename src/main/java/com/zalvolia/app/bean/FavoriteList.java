package com.zalvolia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//收藏列表

public class FavoriteList implements Serializable {
	private int pageSize;
	private List<Favorite> favoritelist = new ArrayList<Favorite>();
	private Notice notice;

	public int getPageSize() {
		return pageSize;
	}

	public List<Favorite> getFavoritelist() {
		return favoritelist;
	}

	public Notice getNotice() {
		return notice;
	}
}
