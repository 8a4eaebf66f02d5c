package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvolia.app.bean.Entity;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 下拉框适配器：每项显示 Entity 的名称
 * 行布局中的文字控件 id 为 spinner_item(也可以就是根视图)
 */
public class ListViewPlaceAdapter extends BaseAdapter {

	private List<Entity> list;
	private int itemViewResource;
	private LayoutInflater inflater;

	public ListViewPlaceAdapter(Context context, List<Entity> list, int resource) {
		this.list = list;
		this.itemViewResource = resource;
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
			convertView = inflater.inflate(itemViewResource, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.spinner_item);
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
