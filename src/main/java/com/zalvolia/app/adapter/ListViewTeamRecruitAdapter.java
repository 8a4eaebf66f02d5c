package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.Team;

/**
 * 团队招募列表适配器：招募标题、团队名、招募时间
 */
public class ListViewTeamRecruitAdapter extends ListViewRowAdapter<Team> {

	public ListViewTeamRecruitAdapter(Context context, List<Team> data, int resource) {
		super(data, resource);
	}

	void bindRow(Team team, TextView title, TextView author, TextView date) {
		title.setText(team.getTeamtitle() != null ? team.getTeamtitle() : team.getName());
		if (author != null)
			author.setText(team.getName());
		if (date != null)
			date.setText(team.getEndtime() != null ? team.getStarttime() + " 至 " + team.getEndtime() : team.getStarttime());
	}
}
