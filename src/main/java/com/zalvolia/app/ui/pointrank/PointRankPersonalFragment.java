/*
 * Shows the personal point ranking as a paged pull-to-refresh list and opens PointPersonalDetail
 * when a row is tapped. Each load runs appContext.getPersonPointRankList on a background thread
 * over a begin..end window and posts the page to the Handler from getLvHandler. That Handler
 * merges the page through handleLvData, refreshes the adapter and sets the list's tag and footer
 * text. The tag shows the loading state: 1 shows "load more", 2 is set while a next page is
 * loading, 3 is the last page and 4 is an empty list. The scroll listener asks for a page only
 * while the tag is 1.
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

import com.zalvolia.app.adapter.ListViewPersonPointAdapter;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointRankPersonalFragment extends Fragment {

	private PullToRefreshListView lvUser;
	private ListViewPersonPointAdapter lvUserAdapter;
	/**
	 * Shared with the adapter; handleLvData changes it in place and the Handler then calls
	 * notifyDataSetChanged.
	 */
	private List<UserInfo> lvUserData = new ArrayList<UserInfo>();

	private View lvUser_footer;
	private TextView lvUser_foot_more;
	private ProgressBar lvUser_foot_progress;
	private Handler personHandler;
	private int lvSumData;
	private AppContext appContext;
	private int listviewStatusCode = 0;
	// 滚动分页的参数
	private int begin = 1;// 起始数据
	private int end = 10;// 结束数据
	private int pageSize = 10;// 分页数据量
	/**
	 * Fixed at 1; the loader drops a result if this no longer matches the catalog it was started
	 * with.
	 */
	private int curCatalog = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.purefreshlistview_person_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		// initListView must run first, because initFrameListViewData passes the views it creates
		// into the Handler.
		initListView();
		initFrameListViewData();
	}

	private void initListView() {
		lvUserAdapter = new ListViewPersonPointAdapter(getActivity(),
				lvUserData, R.layout.action_listitem);
		lvUser_footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer, null);

		lvUser_foot_more = (TextView) lvUser_footer
				.findViewById(R.id.listview_foot_more);
		lvUser_foot_progress = (ProgressBar) lvUser_footer
				.findViewById(R.id.listview_foot_progress);
		lvUser = (PullToRefreshListView) getActivity().findViewById(
				R.id.frame_listview_pointrank);

		lvUser.addFooterView(lvUser_footer);// 添加底部视图 必须在setAdapter前
		lvUser.setAdapter(lvUserAdapter);
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新，从第一页重新加载
				begin = 1;
				end = pageSize;
				loadlvPointRankData(curCatalog, begin, end, personHandler, 2);
			}
		});
		lvUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvUser.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvUserData.isEmpty())
					return;

				boolean scrollEnd = false;// 是否滚动到底部
				try {
					// The bottom is reached when the footer is the last visible row;
					// getPositionForView throwing counts as not at the bottom.
					if (view.getPositionForView(lvUser_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvUser.getTag());
				if (scrollEnd && lvDataState == 1) {
					// Setting the tag to 2 before the request stops later scroll events from
					// starting duplicate page loads until the Handler sets the tag again.
					lvUser.setTag(2);
					lvUser_foot_more.setText(R.string.load_ing);

					// 下一页
					begin += pageSize;
					end += pageSize;
					// 滚动到底部加载
					loadlvPointRankData(curCatalog, begin, end, personHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvUser.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvUser_footer)
					return;

				// Position 0 is the pull-to-refresh header, so rows are shifted by one: position 3
				// reads lvUserData.get(2).
				int userId = lvUserData.get(position - 1).getId();
				Intent intent = new Intent(getActivity(),
						PointPersonalDetail.class);
				intent.putExtra("id", userId);
				
				startActivity(intent);
			}
		});

	}

	private void initFrameListViewData() {
		// The Handler must exist before the first load, because the loader thread posts to it.
		personHandler = getLvHandler(lvUser, lvUserAdapter, lvUser_foot_more,
				lvUser_foot_progress, pageSize);
		lvUserData.clear();
		begin = 1;
		end = pageSize;
		if (lvUserData.isEmpty()) {
			loadlvPointRankData(curCatalog, begin, end, personHandler, 1);
		}
	}

	// 获取listview的初始化Handler
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// what is the number of users in the page just loaded.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					listviewStatusCode++;

					// A short page marks the end: 7 items with pageSize 10 sets tag 3 and "load
					// full", while exactly 10 sets tag 1 so scrolling can load more.
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText("");
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错&弹出错误消息
					lv.setTag(1);
					more.setText("");
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(getActivity());
				}
				// An empty adapter overrides the earlier state with tag 4 and the empty text.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText("");
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// After a pull refresh (arg1 2) the header is closed with an update time and the
				// list scrolls to the top.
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

	// 处理数据
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		Notice notice = null;
		int newdata = 0;// 新加载数据-只有刷新动作才会使用到
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			switch (objtype) {
			case 1:
				UserInfoList nlist = (UserInfoList) obj;
				notice = nlist.getNotice();
				lvSumData = what;
				// A refresh counts ids that are not yet listed: current {1,2,3} and new {2,3,4,5}
				// give newdata 2, and an empty list counts every item as new.
				if (actiontype == 2) {
					if (lvUserData.size() > 0) {
						for (UserInfo userInfo1 : nlist.getUserslist()) {
							boolean b = false;
							for (UserInfo listedUser : lvUserData) {
								if (userInfo1.getId() == listedUser.getId()) {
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
				// The list is replaced only after counting, because the count needs the old
				// contents.
				lvUserData.clear();// 先清除原有数据
				lvUserData.addAll(nlist.getUserslist());
				break;

			}
			if (actiontype == 2) {
				if (newdata > 0) {
					// The toast plays a sound only when there is new data and the app's sound
					// setting is on.
					NewDataToast
							.makeText(
									getActivity(),
									getString(R.string.new_data_toast_message,
											newdata), appContext.isAppSound())
							.show();
				} else {
					NewDataToast.makeText(getActivity(),
							getString(R.string.new_data_toast_none), false)
							.show();// 没有最新数据，这里传false，不让它发出声音
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:

				UserInfoList list = (UserInfoList) obj;
				notice = list.getNotice();
				// Counts every received item, including duplicates that are skipped below.
				lvSumData += what;
				// Appends only users whose id is not already listed, checking each new user
				// against the whole list.
				if (lvUserData.size() > 0) {
					for (UserInfo userInfo : list.getUserslist()) {
						boolean b = false;
						for (UserInfo listedUser : lvUserData) {
							if (userInfo.getId() == listedUser.getId()) {
								b = true;
								break;
							}
						}
						if (!b) {
							lvUserData.add(userInfo);
						}
					}
				} else {
					lvUserData.addAll(list.getUserslist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	private void loadlvPointRankData(final int catalog, final int begin,
			final int end, final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Only refresh (2) and next page (3) pass true as isRefresh.
				if (action == 2 || action == 3) {
					isRefresh = true;
				}
				UserInfoList list = appContext.getPersonPointRankList(begin,
						end, isRefresh);
				// The page size is sent as what, and the Handler compares it with pageSize to
				// decide whether more pages exist.
				msg.what = list.getUserslist().size();
				msg.obj = list;
				msg.arg1 = action;// 告知handler当前动作为何种，如：下拉刷新、滚动到底部
				// arg2 1 selects the UserInfoList branch in handleLvData.
				msg.arg2 = 1;
				if (curCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

}
