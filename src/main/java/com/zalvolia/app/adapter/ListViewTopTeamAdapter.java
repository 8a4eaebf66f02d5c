package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.zalvolia.app.bean.Team;

/**
 * 优秀团队列表适配器：团队名、名次、服务时长
 */
public class ListViewTopTeamAdapter extends ListViewRowAdapter<Team> {

	public ListViewTopTeamAdapter(Context context, List<Team> data, int resource) {
		super(data, resource);
	}

	void bindRow(Team team, TextView title, TextView author, TextView date) {
		title.setText(team.getName());
		if (author != null)
			author.setText(team.getRk() != null ? "第" + team.getRk() + "名" : "");
		if (date != null)
			date.setText(team.getServetime() != null ? team.getServetime() + " 小时" : "");
	}
}
