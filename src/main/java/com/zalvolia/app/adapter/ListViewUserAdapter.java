package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.UserInfo;

/**
 * 志愿者列表适配器：姓名、地区、服务时长
 */
public class ListViewUserAdapter extends ListViewRowAdapter<UserInfo> {

	public ListViewUserAdapter(Context context, List<UserInfo> data, int resource) {
		super(data, resource);
	}

	void bindRow(UserInfo user, TextView title, TextView author, TextView date) {
		title.setText(user.getName() != null ? user.getName() : user.getUsername());
		if (author != null)
			author.setText(user.getAreaname());
		if (date != null) {
			String time = user.getServertime() != null ? user.getServertime() : user.getServetime();
			date.setText(time != null ? time + " 小时" : "");
		}
	}
}
