package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.News;

/**
 * 新闻列表适配器：标题、来源
 */
public class ListViewNewsAdapter extends ListViewRowAdapter<News> {

	public ListViewNewsAdapter(Context context, List<News> data, int resource) {
		super(data, resource);
	}

	void bindRow(News news, TextView title, TextView author, TextView date) {
		title.setText(news.getTitle());
		if (author != null)
			author.setText(news.getSource());
		if (date != null)
			date.setText("");
	}
}
