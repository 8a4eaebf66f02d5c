package com.zalvolia.app.bean;

import java.io.Serializable;

//订单

public class Order implements Serializable {
	private int id;
	private String orderid;
	private String name;
	private String giftname;
	private String goodstype;
	private String goodstypelabel;
	private String amount;
	private String point;
	private String receiver;
	private String phone;
	private String address;
	private String ordertime;
	private String status;
	private String expresscompany;
	private String expressnumber;

	public int getId() {
		return id;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getName() {
		return name;
	}

	public String getGiftname() {
		return giftname;
	}

	public String getGoodstype() {
		return goodstype;
	}

	public String getGoodstypelabel() {
		return goodstypelabel;
	}

	public String getAmount() {
		return amount;
	}

	public String getPoint() {
		return point;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public String getStatus() {
		return status;
	}

	public String getExpresscompany() {
		return expresscompany;
	}

	public String getExpressnumber() {
		return expressnumber;
	}
}
