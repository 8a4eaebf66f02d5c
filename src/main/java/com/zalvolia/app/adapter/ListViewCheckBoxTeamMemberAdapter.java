package com.zalvolia.app.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 可勾选的成员列表适配器
 * 行的tag是ViewHolder；勾选状态按行号存在共享的 getIsSelected() 中，由调用者在点击时更新
 */
public class ListViewCheckBoxTeamMemberAdapter extends BaseAdapter {

	// 各行的勾选状态
	private static Map<Integer, Boolean> isSelected;

	private List<UserInfo> list;
	private LayoutInflater inflater;

	public ListViewCheckBoxTeamMemberAdapter(List<UserInfo> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		// 初始都不勾选
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.team_member_item, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.spinner_checkbox);
			holder.content = (TextView) convertView.findViewById(R.id.spinner_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo user = list.get(position);
		// 团队成员带text，活动成员带vname
		holder.content.setText(user.getText() != null ? user.getText() : user.getVname());
		holder.checkBox.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox checkBox;
		public TextView content;
	}
}
