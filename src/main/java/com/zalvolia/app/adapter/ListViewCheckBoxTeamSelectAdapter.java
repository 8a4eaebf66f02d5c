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

import com.zalvolia.app.bean.Team;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 可勾选的团队列表适配器
 * 行的tag是ViewHolderTeam；勾选状态按行号存在共享的 getIsSelected() 中，由调用者在点击时更新
 */
public class ListViewCheckBoxTeamSelectAdapter extends BaseAdapter {

	// 各行的勾选状态
	private static Map<Integer, Boolean> isSelected;

	private List<Team> list;
	private LayoutInflater inflater;

	public ListViewCheckBoxTeamSelectAdapter(List<Team> list, Context context) {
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
		ViewHolderTeam holder;
		if (convertView == null) {
			// 与成员列表同一行布局
			convertView = inflater.inflate(R.layout.team_member_item, parent, false);
			holder = new ViewHolderTeam();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.spinner_checkbox);
			holder.content = (TextView) convertView.findViewById(R.id.spinner_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTeam) convertView.getTag();
		}
		holder.content.setText(list.get(position).getName());
		holder.checkBox.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolderTeam {
		public CheckBox checkBox;
		public TextView content;
	}
}
