package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.Favorite;

/**
 * 收藏列表适配器：标题、收藏类别
 */
public class ListViewFavoriteAdapter extends ListViewRowAdapter<Favorite> {

	public ListViewFavoriteAdapter(Context context, List<Favorite> data, int resource) {
		super(data, resource);
	}

	void bindRow(Favorite fav, TextView title, TextView author, TextView date) {
		title.setText(fav.getTitle());
		if (author != null) {
			// 类别 0活动 1团队 2个人 3新闻 其它商品
			String[] types = { "活动", "团队", "个人", "新闻" };
			author.setText(fav.getType() >= 0 && fav.getType() < types.length ? types[fav.getType()] : "商品");
		}
		if (date != null)
			date.setText("");
	}
}
