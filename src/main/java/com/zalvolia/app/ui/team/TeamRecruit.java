/*
 * Lists team recruitments in a pull-to-refresh list that loads further pages when scrolled to its
 * footer. The list source is chosen once in onCreate and carried as a status: 1 uses the general
 * recruit list, 0 the list matched to a user id and service string. Each load runs loadlvTeamData
 * on a worker thread. It posts the page's item count in what (or -1 on error), the action in arg1
 * and the object type in arg2 to the Handler from getLvHandler. That Handler merges the page
 * through handleLvData and records the list state in the ListView's tag.
 */
package com.zalvolia.app.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewTeamRecruitAdapter;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeamRecruit extends BaseActivity {
	private ImageView imBack,imgNext;
	private AppContext appContext;
	private TextView txtHeadTitle,txtTeamTitle,txtMatchTeamTitle;

	private Handler lvTeamHandler;
	/**
	 * Number of items fetched since the last full load, duplicates included; it decides the next
	 * page index.
	 */
	private int lvTeamSumData;
	private ListViewTeamRecruitAdapter lvteamAdapter;
	private List<Team> lvteamData = new ArrayList<Team>();
	private View lvTeam_footer;
	private TextView lvTeam_foot_more;
	private ProgressBar lvTeam_foot_progress;
	private PullToRefreshListView lvTeam;
	 private int curTeamCatalog = 1;
   private String strService,isMatchTeam;
	private int userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team);
		appContext=(AppContext)getApplication();
		userId=getIntent().getIntExtra("userId", 0);
		strService=getIntent().getStringExtra("strService");
		isMatchTeam=getIntent().getStringExtra("isMatchTeam");
		// A missing isMatchTeam extra counts as "true", which sets the recruit title in
		// initHeadView.
		if(isMatchTeam==null){
			isMatchTeam="true";
		}
		initHeadView();
		// A user match needs a nonzero userId and a strService other than the empty string; a
		// missing strService (null) also passes this test.
		if(userId!=0&&!"".equals(strService))
		{
			initFrameListView(0);
		}else
		{
			initFrameListView(1);
		}
	}
	private void initHeadView()
	{
		imBack=(ImageView)findViewById(R.id.ic_team_center_back);
		imgNext=(ImageView)findViewById(R.id.ic_team_center_next);
		txtTeamTitle=(TextView)findViewById(R.id.main_head_title);
		txtMatchTeamTitle=(TextView)findViewById(R.id.main_head_team_title_match);
		imBack.setOnClickListener(UIHelper.finish(this));
		if(!isMatchTeam.equals("false"))
		{
			txtTeamTitle.setText("团队招募");
		}
		imgNext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens MainActivity as logged in, passing the role type and name from the stored
				// login info.
				Intent nextIntent = new Intent(TeamRecruit.this, MainActivity.class);
				nextIntent.putExtra("LOGIN", true);
				nextIntent.putExtra("roleType",
						appContext.getLoginInfo().getType());
				nextIntent.putExtra("userName",
						appContext.getLoginInfo().getName());
				startActivity(nextIntent);
			}
	});
	}
	private void initFrameListView(int status) {
		// 初始化视图[列表]
		initTeamListView(status);		
		// 初始化视图[数据]
		initFrameListViewData(status);
	}
	private void initTeamListView(final int status) {
		lvteamAdapter = new ListViewTeamRecruitAdapter(this, lvteamData, R.layout.team_listitem);
		lvTeam_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvTeam_foot_more = (TextView) lvTeam_footer
				.findViewById(R.id.listview_foot_more);
		lvTeam_foot_progress = (ProgressBar) lvTeam_footer
				.findViewById(R.id.listview_foot_progress);
		lvTeam = (PullToRefreshListView) findViewById(R.id.frame_listview_team);
		lvTeam.addFooterView(lvTeam_footer);// 添加底部视图 必须在setAdapter前
		lvTeam.setAdapter(lvteamAdapter);
		lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position 0 and the footer are skipped; the Team comes from the tag of the row or of
			// its title TextView, and a row without one opens nothing.
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || arg1 == lvTeam_footer)
					return;
				Team team = null;
				// 判断是否是TextView
				if (arg1 instanceof TextView) {
					team = (Team) arg1.getTag();
				} else {
					TextView tv = (TextView) arg1
							.findViewById(R.id.news_listitem_title);
					team = (Team) tv.getTag();
				}
				if (team == null)
					return;
				// 跳转到招募详情
				UIHelper.showTeamRecruitDetail(arg1.getContext(), team.getId(),team.getTeamid());
			}
		});
		lvTeam.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvTeam.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvteamData.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// The footer counts as reached when its position equals the last visible one; if
				// the position lookup throws, the list counts as not at the end.
				try {
					if (view.getPositionForView(lvTeam_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
					
				} catch (Exception e) {
					scrollEnd = false;
				}
				int lvDataState = StringUtils.toInt(lvTeam.getTag());
				// 1: 可加载更多, 2: 加载中
				if (scrollEnd && lvDataState == 1) {
					// Tag states: 1 more to load, 2 loading, 3 all loaded, 4 empty. Switching to 2
					// stops further scroll events from starting a second load of the same page.
					lvTeam.setTag(2);
					lvTeam_foot_more.setText(R.string.load_ing);
					// 当前pageindex
					int pageIndex = lvTeamSumData / AppContext.PAGE_SIZE + 1;
					// The next page follows the items already counted: with a page size of 20 and
					// 40 items counted, 40/20+1 gives page 3.
					loadlvTeamData(curTeamCatalog, pageIndex, lvTeamHandler,
							3,status);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvTeam.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		lvTeam.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh reloads from page index 0 as action 2, replacing the list and
				// reporting how many new items arrived.
				loadlvTeamData(curTeamCatalog, 0, lvTeamHandler,
						2,status);
			}
		});
	}

	private void loadlvTeamData(final int catalog, final int pageIndex,
			final Handler handler, final int action,final int serStatus) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// isRefresh is true for pull refresh and scroll loads and false only for the first
				// load (action 1); it is passed through to the AppContext fetch.
				boolean isRefresh = false;
				// 2: 下拉刷新, 3: 滚动加载
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					TeamList list=null;
					if(serStatus==1){
						 list = appContext.getTeamRecruitList(catalog, pageIndex, isRefresh,0,null);
					}else{
					 list = appContext.getTeamListForUserMatch(catalog, pageIndex, isRefresh,userId,strService);
					}
					// what carries the number of teams on the page, which the Handler compares
					// with the page size to decide whether more remain.
					msg.what = list.getTeamlist().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;
				// The result is delivered only if the requested catalog is still current, so a
				// load for a catalog that is no longer current is discarded.
				if (curTeamCatalog == catalog) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// A short page means the end was reached (tag 3); a full page keeps scroll
					// loading enabled (tag 1).
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// After an error the tag goes back to 1, so the next scroll to the footer
					// retries.
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(TeamRecruit.this);
				}
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Action 2 closes the refresh header with the update time; actions 2 and 4 both
				// scroll back to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		// Actions 1, 2 and 4 replace the whole list with the page, and lvTeamSumData restarts at
		// the page's size.
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:
				TeamList nlist = (TeamList) obj;
				notice = nlist.getNotice();
				lvTeamSumData = what;
				// For a pull refresh, counts page items whose id is not already shown: old ids a,
				// b and new ids b, c, d give 2. With nothing shown, every item counts as new.
				if (actiontype == 2) {
					if (lvteamData.size() > 0) {
						for (Team t1 : nlist.getTeamlist()) {
							boolean b = false;
							for (Team t2 : lvteamData) {
								if (t1.getId().equals(t2.getId())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvteamData.clear();// 先清除原有数据
				lvteamData.addAll(nlist.getTeamlist());
				break;
			}
			// Only a pull refresh shows a toast; the new-data toast plays sound only when the
			// app's sound setting is on.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		// A scroll load appends only teams whose id is not already listed, while lvTeamSumData
		// still grows by the full page size, so duplicates still advance the page index.
		case 3:
			switch (objtype) {
			case 1:
				TeamList list = (TeamList) obj;
				notice = list.getNotice();
				// 处理listview数据
				lvTeamSumData += what;
				if (lvteamData.size() > 0) {
					// 清理重复项 --得到新加项
					for (Team team1 : list.getTeamlist()) {
						boolean b = false;
						for (Team team2 : lvteamData) {
							if (team1.getId().equals(team2.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvteamData.add(team1);// 添加新项
					}
				} else {
					lvteamData.addAll(list.getTeamlist());
				}
				break;
			}
			break;
		}
		return notice;
	}
	/**
	 * Builds the Handler before the first load needs it; the scroll and refresh listeners set
	 * earlier read lvTeamHandler only when they fire, after this assignment.
	 */
	private void initFrameListViewData(int status) {
		// 初始化Handler
		lvTeamHandler = this.getLvHandler(lvTeam, lvteamAdapter,
				lvTeam_foot_more, lvTeam_foot_progress,
				AppContext.PAGE_SIZE);
		// Because the list is cleared just before the isEmpty check, each call starts a first-page
		// load as action 1.
		lvteamData.clear();// 先清除原有数据
		// 首次自动刷新
		if (lvteamData.isEmpty()) {
			this.loadlvTeamData(curTeamCatalog, 1, lvTeamHandler,
					1,status);
		}
	}
}
