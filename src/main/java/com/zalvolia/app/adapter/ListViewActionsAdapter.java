package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.ActionTest;

/**
 * 活动列表适配器：活动名、地点、开始时间
 */
public class ListViewActionsAdapter extends ListViewRowAdapter<ActionTest> {

	public ListViewActionsAdapter(Context context, List<ActionTest> data, int resource) {
		super(data, resource);
	}

	void bindRow(ActionTest action, TextView title, TextView author, TextView date) {
		title.setText(action.getName() != null ? action.getName() : action.getActivename());
		if (author != null)
			author.setText(action.getAddress() != null ? action.getAddress() : action.getArea());
		if (date != null)
			date.setText(action.getStarttime() != null ? action.getStarttime() : action.getCreatedate());
	}
}
