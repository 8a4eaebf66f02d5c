package com.zalvolia.app.bean;

import java.io.Serializable;

//活动

public class Active implements Serializable {
	private int id;

	public int getId() {
		return id;
	}

}
