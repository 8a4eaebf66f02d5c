package com.zalvolia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//新闻列表

public class NewsList implements Serializable {
	private int pageSize;
	private List<News> newslist = new ArrayList<News>();
	private Notice notice;

	public int getPageSize() {
		return pageSize;
	}

	public List<News> getNewslist() {
		return newslist;
	}

	public Notice getNotice() {
		return notice;
	}
}
