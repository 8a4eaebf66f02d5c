package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.UserInfo;

/**
 * 优秀个人列表适配器：姓名、名次、服务时长
 */
public class ListViewTopPersonAdapter extends ListViewRowAdapter<UserInfo> {

	public ListViewTopPersonAdapter(Context context, List<UserInfo> data, int resource) {
		super(data, resource);
	}

	void bindRow(UserInfo user, TextView title, TextView author, TextView date) {
		title.setText(user.getName() != null ? user.getName() : user.getUsername());
		if (author != null)
			author.setText(user.getRk() != null ? "第" + user.getRk() + "名" : "");
		if (date != null) {
			String time = user.getServertime() != null ? user.getServertime() : user.getServetime();
			date.setText(time != null ? time + " 小时" : "");
		}
	}
}
