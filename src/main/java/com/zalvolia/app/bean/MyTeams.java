package com.zalvolia.app.bean;

import java.io.Serializable;

//我的团队

public class MyTeams implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
