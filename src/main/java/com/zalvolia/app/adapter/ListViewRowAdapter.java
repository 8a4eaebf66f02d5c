package com.zalvolia.app.adapter;

import java.util.List;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvolia.xcvolunteermobile.R;

/**
 * 列表适配器的共同部分：行布局由调用者给出，含 news_listitem_title/_author/_date，
 * 标题的 tag 存放该行的实体；行视图用列表自己的Context生成
 */
public abstract class ListViewRowAdapter<T> extends BaseAdapter {

	private List<T> listItems;// 调用者的数据集合(不复制)
	private int itemViewResource;// 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView author;
		public TextView date;
	}

	ListViewRowAdapter(List<T> data, int resource) {
		this.listItems = data;
		this.itemViewResource = resource;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(itemViewResource, parent, false);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.news_listitem_title);
			listItemView.author = (TextView) convertView.findViewById(R.id.news_listitem_author);
			listItemView.date = (TextView) convertView.findViewById(R.id.news_listitem_date);
			convertView.setTag(R.id.news_listitem_title, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.news_listitem_title);
		}
		T item = listItems.get(position);
		listItemView.title.setTag(item);// 设置隐藏参数(实体类)
		bindRow(item, listItemView.title, listItemView.author, listItemView.date);
		return convertView;
	}

	/** 填写一行；author、date 在行布局中没有时为null */
	abstract void bindRow(T item, TextView title, TextView author, TextView date);
}
