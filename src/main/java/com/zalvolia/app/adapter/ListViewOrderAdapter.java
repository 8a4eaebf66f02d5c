package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.Order;

/**
 * 订单列表适配器：商品名、类型和发货状态、下单时间
 */
public class ListViewOrderAdapter extends ListViewRowAdapter<Order> {

	public ListViewOrderAdapter(Context context, List<Order> data, int resource) {
		super(data, resource);
	}

	void bindRow(Order order, TextView title, TextView author, TextView date) {
		title.setText(order.getGiftname() != null ? order.getGiftname() : order.getName());
		if (author != null)
			author.setText((order.getGoodstypelabel() != null ? order.getGoodstypelabel() + " " : "")
					+ ("0".equals(order.getStatus()) ? "未发货" : "已发货"));
		if (date != null)
			date.setText(order.getOrdertime());
	}
}
