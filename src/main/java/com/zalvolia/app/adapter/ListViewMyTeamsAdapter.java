package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 我的团队(参加活动时选择)列表适配器：显示团队名
 */
public class ListViewMyTeamsAdapter extends BaseAdapter {

	private List<MyTeams> list;
	private LayoutInflater inflater;

	public ListViewMyTeamsAdapter(Context context, List<MyTeams> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_single_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.spinner_item);
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
