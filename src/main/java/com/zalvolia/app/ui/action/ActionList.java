/*
 * Shows a pull-to-refresh list of actions that is loaded one page at a time on background threads.
 * onCreate finds the views, builds the adapter and listeners, creates the result Handler and
 * starts the first load. Each load posts a Message holding the item count or -1, the action code
 * in arg1 and object type 1 in arg2. The handler merges the result through handleLvData and then
 * updates the footer text. The list view's tag holds the load state that the scroll listener
 * checks: 1 more pages, 2 loading, 3 full, 4 empty.
 */
package com.zalvolia.app.ui.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewActionsAdapter;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.Active;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动中心界面
 * 
 */
public class ActionList extends BaseActivity {

	private TextView txtTitle;
	private ImageView back;
	private PullToRefreshListView lvActions;
	private ListViewActionsAdapter lvActionsAdapter;
	/**
	 * Backing list shared with the adapter; handleLvData changes it in place and the handler then
	 * calls notifyDataSetChanged.
	 */
	private List<ActionTest> lvActionsData = new ArrayList<ActionTest>();
	private int curActionCatalog = 1;
	private List<Active> lvMinesData = new ArrayList<Active>();
	private View lvActions_footer;
	private TextView lvActions_foot_more;
	private ProgressBar lvActions_foot_progress;
	private Handler lvActionsHandler;
	/**
	 * Running count of loaded items. The next page index is derived from it, so a refresh resets
	 * it and each appended page adds to it.
	 */
	private int lvActionsSumData;
	/**
	 * Evaluated at construction while lvActionsSumData is still 0, so the first load requests page
	 * 0.
	 */
	private int pageIndex = lvActionsSumData / AppContext.PAGE_SIZE;
	private int lvMinesSumData;
	private int lvModemSumData;
	private AppContext appContext; // 全局Context

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_layout);
		appContext = (AppContext) getApplication();
		initView();
		// The listeners set up here read lvActionsHandler only when an event fires, so creating
		// that handler afterwards in initFrameListViewData still works.
		initActionListView();
		initFrameListViewData();
	}

	private void initView() {

		txtTitle = (TextView) findViewById(R.id.main_head_title);
		txtTitle.setText("活动中心");
		back = (ImageView) findViewById(R.id.mine_back);
		back.setOnClickListener(UIHelper.finish(this));
		lvActions = (PullToRefreshListView) findViewById(R.id.frame_listview_news);
	}

	private void initActionListView() {
		lvActionsAdapter = new ListViewActionsAdapter(this, lvActionsData,
				R.layout.list_action_item_index);
		lvActions_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvActions_foot_more = (TextView) lvActions_footer
				.findViewById(R.id.listview_foot_more);
		lvActions_foot_progress = (ProgressBar) lvActions_footer
				.findViewById(R.id.listview_foot_progress);
		lvActions.addFooterView(lvActions_footer);// 添加底部视图
														// 必须在setAdapter前面

		lvActions.setAdapter(lvActionsAdapter);
		lvActions
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击头部、底部栏无效
						if (position == 0 || view == lvActions_footer)
							return;

						ActionTest action = null;
						// The item comes from the row's tag, or from its title view's tag. A row
						// without it is ignored.
						// 判断是否是TextView
						if (view instanceof TextView) {
							action = (ActionTest) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.news_listitem_title);
							action = (ActionTest) tv.getTag();
						}
						if (action == null)
							return;

						// Without a network connection, only a toast is shown and no detail screen
						// is opened.
						if (!appContext.isNetworkConnected()) {
							UIHelper.ToastMessage(view.getContext(),
									R.string.network_not_connected);
						} else {
							UIHelper.showActionDetail(view.getContext(),
									action.getId(), "");
						}
					}
				});
		lvActions.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event so the pull-to-refresh view still gets its own scroll
				// handling.
				lvActions.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvActionsData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// Scroll end means the footer is the last visible row; if the lookup throws,
					// it counts as not at the end.
					if (view.getPositionForView(lvActions_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 starts a load, and it is set to 2 first. Scroll events during a
				// load therefore cannot start a second request.
				int lvDataState = StringUtils.toInt(lvActions.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvActions.setTag(2);
					lvActions_foot_more.setText(R.string.load_ing);
					lvActions_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					pageIndex = lvActionsSumData / AppContext.PAGE_SIZE;
					loadlvActionsData(curActionCatalog, pageIndex,
							lvActionsHandler, 3,
							0, 0, 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvActions.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvActions.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh uses action 2 and page 0, so the list is replaced rather than
				// appended.
				loadlvActionsData(curActionCatalog, 0, lvActionsHandler,
						2, 0, 0, 0);
			}
		});
	}

	private void initFrameListViewData() {
		lvActionsHandler = this.getLvHandler(lvActions, lvActionsAdapter,
				lvActions_foot_more, lvActions_foot_progress,
				AppContext.PAGE_SIZE);
		// 首次加载资讯数据
		if (lvActionsData.isEmpty()) {
			// The first load uses action 3 (append); with an empty list, handleLvData simply adds
			// the whole page.
			loadlvActionsData(curActionCatalog, pageIndex, lvActionsHandler,
					3, 0, 0, 0);
		}
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// msg.what is the item count of the fetched page. Fewer than pageSize means no
				// further page (state 3); exactly pageSize means more may follow (state 1).
				if (msg.what >= 0) {
					Notice notice = handleLvData(msg.what, msg.obj, msg.arg2,
							msg.arg1);// listview数据处理

					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
					// 发送通知广播
					if (notice != null) {
						UIHelper.sendBroadCast(lv.getContext(), notice);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(ActionList.this);
				}
				// An empty adapter overrides the earlier state with 4, after both a success and an
				// error.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// arg1 is the action code. For a refresh (2) the header shows the update time, and
				// both 2 and 4 scroll back to the top.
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
	 * Action 3 appends items whose id is not already present and adds what to the running total.
	 * Actions 1, 2 and 4 replace the data and set the total to what. The notice taken from the
	 * list is returned so the handler can broadcast it.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				ActionTestList nlist = (ActionTestList) obj;
				notice = nlist.getNotice();
				lvActionsSumData = what;
				if (actiontype == 2) {
					if (lvActionsData.size() > 0) {
						// Counts fetched items whose id is not already shown. Example: existing
						// ids {1,2} and fetched {2,3,4} give newdata 2.
						for (ActionTest action1 : nlist.getActionslist()) {
							boolean b = false;
							for (ActionTest action2 : lvActionsData) {
								if (action1.getId() == action2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// When nothing was shown before, every fetched item counts as new.
						newdata = what;
					}
				}
				// The list is cleared only after the comparison, because the count needs the old
				// items.
				lvActionsData.clear();// 先清除原有数据
				lvActionsData.addAll(nlist.getActionslist());

				break;
			case 4:
				lvModemSumData = what;
				break;
			case 5:
				ActionTestList alist = (ActionTestList) obj;
				notice = alist.getNotice();
				lvMinesSumData = what;
				if (actiontype == 2) {
					if (lvMinesData.size() > 0) {
						for (ActionTest active1 : alist.getActionslist()) {
							boolean b = false;
							for (Active active2 : lvMinesData) {
								if (active1.getId() == active2.getId()) {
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
				lvMinesData.clear();// 先清除原有数据
				break;
			}
			// Only a refresh shows the toast. Sound plays only for a non-zero count and only if
			// the app sound setting is on.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast
							.makeText(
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
		case 3:
			switch (objtype) {
			case 1:
				ActionTestList list = (ActionTestList) obj;
				notice = list.getNotice();
				lvActionsSumData += what;
				if (lvActionsData.size() > 0) {
					// Duplicates by id are skipped, so a shifted page does not show a row twice.
					for (ActionTest action1 : list.getActionslist()) {
						boolean b = false;
						for (ActionTest action2 : lvActionsData) {
							if (action1.getId() == action2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvActionsData.add(action1);
					}
				} else {
					lvActionsData.addAll(list.getActionslist());
				}
				break;
			case 4:
				lvModemSumData += what;
				break;
			case 5:
				ActionTestList alist = (ActionTestList) obj;
				notice = alist.getNotice();
				lvMinesSumData += what;
				break;
			}
			break;
		}
		return notice;
	}

	private void loadlvActionsData(final int catalog, final int pageIndex,
			final Handler handler, final int action, final int actionType,
			final int location, final int time) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Runs off the UI thread; the result reaches the UI only through the handler
				// message.
				Log.d("action", action + "");
				// Actions 2 and 3 pass isRefresh true to getActionTestList.
				if (action == 2
						|| action == 3)
					isRefresh = true;
				if (action != 4) {
					try {
						ActionTestList list = appContext.getActionTestList(
								catalog, pageIndex, isRefresh, actionType,
								location, time, null);
						// On success, what is the page's item count, which the handler compares
						// with PAGE_SIZE; failures use -1 with the exception as obj.
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}

				else {
					try {
						ActionTestList list = appContext.getActionTestList(
								catalog, pageIndex, isRefresh, actionType,
								location, time, null);
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}
				msg.arg1 = action;
				// arg2 1 selects the ActionTestList branch in handleLvData.
				msg.arg2 = 1;
				// The result is dropped if curActionCatalog has changed since the request started.
				if (curActionCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
}
