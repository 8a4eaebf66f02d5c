package com.zalvolia.app.bean;

import java.io.Serializable;

//新闻

public class News implements Serializable {
	private int id;
	private String title;
	private String source;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

}
