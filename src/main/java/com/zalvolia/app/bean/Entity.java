package com.zalvolia.app.bean;

import java.io.Serializable;

//通用实体: 编号、名称、返回信息、取值

public class Entity implements Serializable {
	private int id;
	private String name;
	private String message;
	private String val;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getVal() {
		return val;
	}
}
