package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.UserInfo;

/**
 * 个人服务时长排行适配器：名次和姓名、服务时长
 */
public class ListViewPersonPointAdapter extends ListViewRowAdapter<UserInfo> {

	public ListViewPersonPointAdapter(Context context, List<UserInfo> data, int resource) {
		super(data, resource);
	}

	void bindRow(UserInfo user, TextView title, TextView author, TextView date) {
		String name = user.getName() != null ? user.getName() : user.getUsername();
		title.setText(user.getRk() != null ? "第" + user.getRk() + "名  " + name : name);
		if (author != null) {
			String time = user.getServertime() != null ? user.getServertime() : user.getServetime();
			author.setText(time != null ? time + " 小时" : "");
		}
		if (date != null)
			date.setText(user.getAreaname());
	}
}
