package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvolia.app.bean.Team;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 团队招募列表适配器：招募标题、团队名、招募时间
 * 行布局由调用者给出，标题 news_listitem_title 的 tag 存放该行的招募
 */
public class ListViewTeamRecruitAdapter extends BaseAdapter {

	private List<Team> listItems;// 调用者的数据集合(不复制)
	private int itemViewResource;// 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView author;
		public TextView date;
	}

	/**
	 * 实例化Adapter；行视图用列表自己的Context生成
	 */
	public ListViewTeamRecruitAdapter(Context context, List<Team> data, int resource) {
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

		Team team = listItems.get(position);
		listItemView.title.setText(team.getTeamtitle() != null ? team.getTeamtitle() : team.getName());
		listItemView.title.setTag(team);// 设置隐藏参数(实体类)
		if (listItemView.author != null)
			listItemView.author.setText(team.getName());
		if (listItemView.date != null)
			listItemView.date.setText(team.getEndtime() != null ? team.getStarttime() + " 至 " + team.getEndtime() : team.getStarttime());
		return convertView;
	}
}
