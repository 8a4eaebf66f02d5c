/*
 * Shows the team ranking by service hours in a pull-to-refresh list, loaded in pages of pageSize
 * rows addressed by a begin/end range. Three triggers feed one loader: the first load when the
 * activity is created, a pull-down refresh, and scrolling to the footer while the list tag says
 * more can be loaded. Every load runs on a worker thread. The Handler built in getLvHandler merges
 * the rows into lvTeamData through handleLvData, then sets the tag and the footer text from how
 * many rows came back. The list and progress views are looked up in the activity's view tree, so
 * they must exist there when onActivityCreated runs.
 */
package com.zalvolia.app.ui.pointrank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewTopTeamAdapter;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 团队服务时长排名，分页加载。列表的tag为加载状态：1可加载更多，2加载中，3已全部加载，4无数据。
 * arg1为动作：1首次加载，2下拉刷新，3滚动到底部加载下一页。
 */
public class PointRankTeamFragment extends Fragment {

	private PullToRefreshListView lvTeam;
	private ListViewTopTeamAdapter lvTeamAdapter;
	private List<Team> lvTeamData = new ArrayList<Team>();

	private View lvTeam_footer;
	private TextView lvTeam_foot_more;
	private ProgressBar lvTeam_foot_progress;
	/** 首次加载提示 */
	private ProgressBar rankProgress;
	private Handler teamHandler;
	private AppContext appContext;
	// 滚动分页的参数
	private int begin = 1;// 起始数据
	/**
	 * begin and end move together by pageSize, so successive pages ask for rows 1–10, 11–20, 21–30
	 * and so on.
	 */
	private int end = 10;// 结束数据
	private int pageSize = 10;// 分页数据量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.purefreshlistview_team_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		// 再次显示时从第一页重新加载
		begin = 1;
		end = 10;
		initListView();
		initFrameListViewData();
	}

	private void initListView() {
		lvTeamAdapter = new ListViewTopTeamAdapter(getActivity(), lvTeamData,
				R.layout.action_listitem);
		lvTeam_footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvTeam_foot_more = (TextView) lvTeam_footer
				.findViewById(R.id.listview_foot_more);
		lvTeam_foot_progress = (ProgressBar) lvTeam_footer
				.findViewById(R.id.listview_foot_progress);
		// rankProgress and lvTeam are found through the activity rather than through the
		// fragment's inflated view, so their ids must be reachable from the activity's content.
		rankProgress = (ProgressBar) getActivity().findViewById(
				R.id.rank_progress);
		lvTeam = (PullToRefreshListView) getActivity().findViewById(
				R.id.frame_listview_pointrank);

		lvTeam.addFooterView(lvTeam_footer);// 添加底部视图 必须在setAdapter前
		lvTeam.setAdapter(lvTeamAdapter);
		lvTeam.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新：从第一页重新加载
				begin = 1;
				end = pageSize;
				loadlvTeamRankData(begin, end, teamHandler, 2);
			}
		});
		lvTeam.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list's own scroll tracking still has to be fed, because setting this
				// listener replaces the one the list registered on itself, and pull-down detection
				// needs firstItemIndex and the scroll state.
				lvTeam.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvTeamData.isEmpty())
					return;

				boolean scrollEnd = false;// 是否滚动到底部
				try {
					// The footer counts as reached only when its adapter position equals the last
					// visible position. Any exception from the lookup is treated as not at the
					// end.
					if (view.getPositionForView(lvTeam_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only tag 1 starts a page load. Switching the tag to 2 at once keeps further
				// scroll events from starting a second load until the Handler sets the tag again.
				int lvDataState = StringUtils.toInt(lvTeam.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvTeam.setTag(2);
					lvTeam_foot_more.setText(R.string.load_ing);
					lvTeam_foot_progress.setVisibility(View.VISIBLE);

					// 下一页
					begin += pageSize;
					// For example, after the first page begin is 1 and end is 10; these lines move
					// them to 11 and 20.
					end += pageSize;
					// 滚动到底部加载
					loadlvTeamRankData(begin, end, teamHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvTeam.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvTeam_footer)
					return;

				// 第0行是下拉刷新的头部
				Team team = lvTeamData.get(position - 1);
				Intent intent = new Intent(getActivity(), PointTeamDetail.class);
				// PointTeamDetail按字符串读取id
				intent.putExtra("id", team.getId());
				startActivity(intent);
			}
		});
	}

	private void initFrameListViewData() {
		// The Handler captures the views and pageSize. It must exist before the first load,
		// because the loader posts to it.
		teamHandler = getLvHandler(lvTeam, lvTeamAdapter, lvTeam_foot_more,
				lvTeam_foot_progress, pageSize);
		lvTeamData.clear();
		loadlvTeamRankData(begin, end, teamHandler, 1);
	}

	// 获取listview的初始化Handler
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// what为本次返回的条数：不足一页即已全部加载
				handleLvData(msg.what, (TeamList) msg.obj, msg.arg1);
				// With pageSize 10, a reply of 10 rows sets tag 1 and "load more", while 7 rows
				// sets tag 3 and "all loaded". When the last page holds exactly 10 rows, "load
				// more" still shows, and the next scroll returns 0 rows and sets tag 3.
				if (msg.what < pageSize) {
					lv.setTag(3);
					adapter.notifyDataSetChanged();
					more.setText(R.string.load_full);
				} else {
					lv.setTag(1);
					adapter.notifyDataSetChanged();
					more.setText(R.string.load_more);
				}
				// This check comes after the page-size test, so an empty list overrides the tag
				// with 4, which also keeps the scroll loader from starting.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				rankProgress.setVisibility(View.GONE);
				// Only a pull-down refresh collapses the header, stamps the update time and jumps
				// back to the top. First loads and next pages leave the scroll position alone.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				}
			}
		};
	}

	// 处理数据
	private void handleLvData(int what, TeamList list, int actiontype) {
		// Appending skips any team whose id is already listed, so a team returned again on a later
		// page is not shown twice. Each incoming row is compared against the whole current list.
		if (actiontype == 3) {
			// 下一页：追加，去掉已有的团队
			for (Team team : list.getTeamlist()) {
				boolean b = false;
				for (Team listedTeam : lvTeamData) {
					if (team.getId().equals(listedTeam.getId())) {
						b = true;
						break;
					}
				}
				if (!b)
					lvTeamData.add(team);
			}
			return;
		}
		// A refresh counts the returned rows whose ids are not already listed before it replaces
		// the list. For example, if 2 of 10 returned ids were not on screen, the toast reports 2
		// new teams.
		int newdata = 0;// 新加载数据-只有刷新动作才会使用到
		if (actiontype == 2) {
			for (Team team : list.getTeamlist()) {
				boolean b = false;
				for (Team listedTeam : lvTeamData) {
					if (team.getId().equals(listedTeam.getId())) {
						b = true;
						break;
					}
				}
				if (!b)
					newdata++;
			}
		}
		// A first load and a refresh both replace the whole list with the returned page.
		lvTeamData.clear();// 先清除原有数据
		lvTeamData.addAll(list.getTeamlist());
		if (actiontype == 2) {
			if (newdata > 0) {
				NewDataToast.makeText(getActivity(),
						getString(R.string.new_data_toast_message, newdata),
						appContext.isAppSound()).show();
			} else {
				NewDataToast.makeText(getActivity(),
						getString(R.string.new_data_toast_none), false).show();// 没有最新数据，不发出声音
			}
		}
	}

	private void loadlvTeamRankData(final int begin, final int end,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// 只有首次加载不刷新
				boolean isRefresh = action == 2 || action == 3;
				TeamList list = appContext.getTeamPointRankList(begin, end,
						isRefresh);
				// The row count travels in what, so the Handler can compare it with pageSize
				// without opening the list.
				msg.what = list.getTeamlist().size();
				msg.obj = list;
				msg.arg1 = action;// 告知handler当前动作为何种，如：下拉刷新、滚动到底部
				handler.sendMessage(msg);
			}
		}.start();
	}

}
