/*
 * Shows a pull-to-refresh list of teams: either every team, or the teams matched to a user through
 * a named service, chosen from the intent extras. Each load runs on a background thread in
 * loadlvTeamData. That thread posts a Message whose what is the item count (-1 on error), arg1 the
 * action (1 initial, 2 refresh, 3 scroll, 4 catalog switch) and arg2 the data type. The handler
 * built by getLvHandler merges the result into lvteamData through handleLvData and stores a load
 * state in the list's tag: 1 more available, 2 loading, 3 all loaded, 4 empty. The views must be
 * built before the handler and the first load.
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

import com.zalvolia.app.adapter.ListViewTeamAdapter;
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

/* 界面说明，所用数据
 * 1。isMatchTeam，当前显示项目或团队的区分。
 * 2。userId，用户ID，为0时加载全部列表
 * 3。strService，该服务名
 * 
 * */
public class TeamCenter extends BaseActivity{
	private ImageView imBack;			//以下都是头部控件
	private ImageView imgNext;
	private TextView txtHeadTitle;
	private TextView txtMatchTeamTitle;
	private TextView txtTeamTitle;			//以上都是头部控件
	
	private AppContext appContext;				// 全局Context
	private View lvTeam_footer;					// 底部View
	private TextView lvTeam_foot_more;			// 底部文本控件
	private PullToRefreshListView lvTeam;	// 公用项目列表
	private ProgressBar lvTeam_foot_progress;	//点击更多之后的图标控件
	private Handler lvTeamHandler;				//列表公用handle初始化
	private ListViewTeamAdapter lvteamAdapter;	// 公用列表适配器，展示所有项目
	/**
	 * Count of teams loaded so far, used to work out the next page number. handleLvData sets it on
	 * initial or refresh loads and adds to it on scroll loads.
	 */
	private int lvTeamSumData;
	/**
	 * Any value other than "false" turns on match mode, which shows the next button and the match
	 * title, and is passed on to the detail screen.
	 */
	private String isMatchTeam;					//判定为当前项目或团队
	private int userId;							//登陆用户ID
	private String strService;					//所需要访问所有项目的服务名
	// 项目列表数据
	private List<Team> lvteamData = new ArrayList<Team>();
	// 默认列表分类
	private int curTeamCatalog = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team);
        appContext = (AppContext) getApplication();
        userId = getIntent().getIntExtra("userId", 0);
        strService = getIntent().getStringExtra("strService");
        isMatchTeam = getIntent().getStringExtra("isMatchTeam");
        // A missing extra falls back to "false", so the equals checks below never see null.
        if(isMatchTeam == null) isMatchTeam = "false";
        initHeadView();
        
        // A non-zero userId with a service name other than "" (a missing one passes too) loads
        // through getTeamListForUserMatch (status 0); otherwise the full list loads (status 1).
        if(userId != 0 && !"".equals(strService)){
        	initFrameListView(0);
        }else{
        	//加载项目 listview
    		initFrameListView(1);
        }
	}
	
	private void initHeadView() {
		imBack= (ImageView) findViewById(R.id.ic_team_center_back);
		imgNext = (ImageView) findViewById(R.id.ic_team_center_next);
		txtTeamTitle = (TextView) findViewById(R.id.main_head_title);
		txtMatchTeamTitle = (TextView) findViewById(R.id.main_head_team_title_match);		
		//处理事件
		imBack.setOnClickListener(UIHelper.finish(this));
		if(!isMatchTeam.equals("false")){//匹配列表时显示下一步按钮和匹配标题
			imgNext.setVisibility(ImageView.VISIBLE);
			txtMatchTeamTitle.setVisibility(TextView.VISIBLE);
			txtTeamTitle.setVisibility(TextView.GONE);
		}
		
		imgNext.setOnClickListener(new View.OnClickListener() {//进入首页
			public void onClick(View v) {
				Intent intent = new Intent(TeamCenter.this, MainActivity.class);
				// MainActivity gets the login flag plus role type and name taken from the stored
				// login info.
				intent.putExtra("LOGIN", true);
				intent.putExtra(
						"roleType",
						appContext.getLoginInfo().getType());
				intent.putExtra("userName", appContext
						.getLoginInfo().getName());
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化展示列表视图
	 */
	private void initFrameListView(int status) {

		// 初始化项目列表
		initTeamListView(status);
		// Must run after initTeamListView: the handler captures lvTeam, the adapter and the footer
		// views created there, and would hold nulls if the order were swapped.
		initFrameListViewData(status);
	}

	private void initTeamListView(final int status) {

		// 为项目列表绑定数据
		lvteamAdapter = new ListViewTeamAdapter(this, lvteamData, R.layout.team_listitem);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 and the footer row carry no team, so clicks on them are ignored.
				if (position == 0 || view == lvTeam_footer)
					return;
				Team team;
				// 判断是否是TextView
				if (view instanceof TextView) {
					team = (Team) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					team = (Team) tv.getTag();
				}
				if (team == null)
					return;
				// In match mode isMatchTeam is passed on as the detail screen's isMatchTeam extra;
				// otherwise an empty one is passed. The type code is always empty.
				if(!isMatchTeam.equals("false")){
					UIHelper.showTeamDetail(view.getContext(), team.getId(),"",isMatchTeam);
				}else
					UIHelper.showTeamDetail(view.getContext(), team.getId(),"","");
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
				// getPositionForView may throw for a view that is not attached, so any exception
				// counts as not scrolled to the end.
				try {
					if (view.getPositionForView(lvTeam_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// The tag holds the load state set by the handler. Only state 1 starts a new page,
				// so a scroll that arrives while state 2 is set is ignored.
				int lvDataState = StringUtils.toInt(lvTeam.getTag());
				// 1：可加载更多
				if (scrollEnd && lvDataState == 1) {
					// 2：加载中
					lvTeam.setTag(2);
					// The page number comes from the count loaded: with lvTeamSumData 40 and a
					// PAGE_SIZE of 20, 40/20+1 requests page 3; 45 items would also give page 3.
					lvTeam_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvTeamSumData / AppContext.PAGE_SIZE + 1;
					// 3：滚动加载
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
			// A refresh passes page index 0 and action 2, which makes handleLvData replace the
			// list and count the new teams.
			public void onRefresh() {
				// 2：下拉刷新
				loadlvTeamData(curTeamCatalog, 0, lvTeamHandler,
						2,status);
			}
		});
	}

	/**
	 * 线程加载数据
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 * @param serStatus
	 */
	private void loadlvTeamData(final int catalog, 
			final int pageIndex, 
			final Handler handler,
			final int action,
			final int serStatus) {

		new Thread() {
			public void run() {
				Message msg = new Message();
				// Refresh and scroll loads (actions 2 and 3) ask AppContext to force a fresh
				// fetch; the initial load does not.
				boolean isRefresh = false;
				// 刷新或滚动加载时强制刷新
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					//判断是否是该用户所有项目的服务
					TeamList list;
					// Status 1 fetches the general team list with user 0 and no service; any other
					// status fetches the user's matched list with userId and strService.
					if(serStatus == 1)
					{
						list = appContext.getTeamList(catalog, pageIndex,
								isRefresh, 0, null);
					}else{
						list = appContext
						.getTeamListForUserMatch(catalog, pageIndex, isRefresh, userId, strService);
					}
					// The page size becomes msg.what, which the handler compares with PAGE_SIZE to
					// decide whether more pages remain.
					msg.what = list.getTeamlist().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;// 团队数据类型
				// The message is dropped if curTeamCatalog no longer matches the catalog that was
				// requested.
				if (curTeamCatalog == catalog)handler.sendMessage(msg);
			}
		}.start();
	}

	// listview处理message
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					// listview数据处理
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// A short page (e.g. 12 of 20) means everything is loaded (state 3); a full
					// page (20 of 20) allows another scroll load (state 1). A count above pageSize
					// leaves the tag as it was.
					if (msg.what < pageSize) {
						// 3：已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						// 1：可加载更多
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}

				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(TeamCenter.this);
				}
				// An empty adapter overrides any earlier state with 4, so no further scroll loads
				// start.
				if (adapter.getCount() == 0) {
					// 4：无数据
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				// Only refresh (2) and catalog-switch (4) results close the pull-to-refresh header
				// and jump back to the top; a refresh also stamps the current time.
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

	/**
	 * Merges a loaded TeamList into lvteamData according to the action and returns the list's
	 * Notice. The handler ignores that return value.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:// 初始化
		case 2:// 刷新
		case 4:// 切换分类
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				TeamList nlist = (TeamList) obj;
				notice = nlist.getNotice();
				// A full reload resets the running count to this page's size.
				lvTeamSumData = what;
				// On refresh, new teams are counted by id against the old list: old ids {a,b} and
				// fetched {b,c,d} give 2. If the old list was empty, the whole page counts as new.
				if (actiontype == 2) {
					if (lvteamData.size() > 0) {
						for (Team team1 : nlist.getTeamlist()) {
							boolean b = false;
							for (Team team2 : lvteamData) {
								if (team1.getId().equals(team2.getId())) {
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
				// The list is replaced, not merged, for initial, refresh and catalog-switch loads.
				lvteamData.clear();// 先清除原有数据
				lvteamData.addAll(nlist.getTeamlist());
				break;
			}

			if (actiontype == 2) {
				// The new-data toast plays a sound only when new teams arrived and app sound is
				// on; otherwise a silent "none" toast shows.
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound())
							.show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:// 滚动加载
			switch (objtype) {
			case 1:
				TeamList list = (TeamList) obj;
				notice = list.getNotice();
				// The count grows by the full page size, duplicates included, so paging follows
				// the server's pages even when some rows are skipped below.
				lvTeamSumData += what;
				// Scroll loads append only teams whose id is not already shown.
				if (lvteamData.size() > 0) {
					for (Team team1 : list.getTeamlist()) {
						boolean b = false;
						for (Team team2 : lvteamData) {
							if (team1.getId().equals(team2.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvteamData.add(team1);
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

	private void initFrameListViewData(int status) {

		
		lvTeamHandler = getLvHandler(lvTeam, lvteamAdapter, lvTeam_foot_more,
				lvTeam_foot_progress, AppContext.PAGE_SIZE);
		// The list is cleared first, so the check below passes and the first page is requested
		// with action 1 and page 1.
		lvteamData.clear();
		// 线程加载项目数据
		if (lvteamData.isEmpty()) {
			loadlvTeamData(curTeamCatalog, 1, lvTeamHandler,
					1,status);
		}
	}
}
