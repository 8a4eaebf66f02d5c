package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.Team;

/**
 * 团队列表适配器：团队名、地区、创建时间
 */
public class ListViewTeamAdapter extends ListViewRowAdapter<Team> {

	public ListViewTeamAdapter(Context context, List<Team> data, int resource) {
		super(data, resource);
	}

	void bindRow(Team team, TextView title, TextView author, TextView date) {
		title.setText(team.getName());
		if (author != null)
			author.setText(team.getAreaname() != null ? team.getAreaname() : team.getAdminname());
		if (date != null)
			date.setText(team.getCreatetime());
	}
}
