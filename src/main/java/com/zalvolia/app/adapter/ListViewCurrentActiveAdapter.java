package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;

import com.zalvolia.app.bean.ActionTest;

/**
 * 当前活动列表适配器：与活动列表相同的行(活动名、地点、开始时间)
 */
public class ListViewCurrentActiveAdapter extends ListViewActionsAdapter {

	public ListViewCurrentActiveAdapter(Context context, List<ActionTest> data, int resource) {
		super(context, data, resource);
	}
}
