package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.SearchMessage;

/**
 * 可管理的活动列表适配器：活动名、活动编号
 */
public class ListViewAdminActiveAdapter extends ListViewRowAdapter<SearchMessage> {

	public ListViewAdminActiveAdapter(Context context, List<SearchMessage> data, int resource) {
		super(data, resource);
	}

	void bindRow(SearchMessage active, TextView title, TextView author, TextView date) {
		title.setText(active.getAct_name());
		if (author != null)
			author.setText("活动编号：" + active.getAct_id());
		if (date != null)
			date.setText("");
	}
}
