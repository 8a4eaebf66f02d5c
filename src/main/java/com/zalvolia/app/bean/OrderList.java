/*
 * Holds one page of orders from a server reply, with its page size and an optional notice; the
 * order list starts out empty.
 */
package com.zalvolia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//订单列表

public class OrderList implements Serializable {
	private int pageSize;
	private List<Order> orderslist = new ArrayList<Order>();
	private Notice notice;

	public int getPageSize() {
		return pageSize;
	}

	public List<Order> getOrderslist() {
		return orderslist;
	}

	public Notice getNotice() {
		return notice;
	}
}
