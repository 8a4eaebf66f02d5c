/*
 * Shows a pull-to-refresh list of review actions that loads page by page. initActionListView wires
 * the adapter, footer, item clicks, bottom-scroll loading and pull refresh. initFrameListViewData
 * builds the shared handler and starts the first load. loadlvActionsData fetches a page on a
 * worker thread and posts it to that handler, which merges it into lvActoionData through
 * handleLvData and then updates the footer text. The tag on lvAction is the load state they share:
 * 1 more to load, 2 loading, 3 all loaded, 4 empty; a scroll load starts only from 1.
 */
package com.zalvolia.app.ui.review;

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

import com.zalvolia.app.adapter.ListViewActionsAdapter;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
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

public class ReviewAction extends BaseActivity {

	private AppContext appContext;

	private TextView txtHeadTitle;
	private ImageView imBack;

	private PullToRefreshListView lvAction;
	private ListViewActionsAdapter lvActionAdapter;
	private List<ActionTest> lvActoionData = new ArrayList<ActionTest>();

	private View lvAction_footer;
	private TextView lvAction_foot_more;
	private ProgressBar lvAction_foot_progress;
	private Handler lvActionHandler;
	/**
	 * Number of items counted as loaded so far; the next page index is derived from it.
	 */
	private int lvActionSumData;
	/**
	 * A result is delivered only if this still equals the catalog it was requested for.
	 */
	private int curActionCatalog = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviewaction);
		appContext = (AppContext) getApplication();
		initView();
		initFrameListView();
	}

	private void initView() {
		imBack = (ImageView) findViewById(R.id.mine_back);
		imBack.setOnClickListener(UIHelper.finish(this));
	}

	private void initFrameListView() {
		// 初始化列表控件
		initActionListView();
		// 加载列表数据
		initFrameListViewData();

	}

	private void initActionListView() {
		lvActionAdapter = new ListViewActionsAdapter(this, lvActoionData,
				R.layout.review_action_list_item);
		lvAction_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);

		lvAction_foot_more = (TextView) lvAction_footer
				.findViewById(R.id.listview_foot_more);
		lvAction_foot_progress = (ProgressBar) lvAction_footer
				.findViewById(R.id.listview_foot_progress);
		lvAction = (PullToRefreshListView) findViewById(R.id.frame_listview_review);
		// The footer also counts as a list position, which is why clicks on it are filtered out
		// below.
		lvAction.addFooterView(lvAction_footer);// 添加底部视图 必须在setAdapter前
		lvAction.setAdapter(lvActionAdapter);

		lvAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳过下拉头部和底部视图
				if (position == 0 || view == lvAction_footer) {
					return;
				}
				ActionTest action = null;
				// The ActionTest is kept as the tag of the row itself when it is a TextView,
				// otherwise on its title view; a row with no tag opens nothing.
				if (view instanceof TextView) {
					action = (ActionTest) view.getTag();
				} else {
					TextView txtTitle = (TextView) view
							.findViewById(R.id.news_listitem_title);
					action = (ActionTest) txtTitle.getTag();
				}
				if (action == null)
					return;
				UIHelper.showReviewActionDetail(view.getContext(), action.getId());
			}
		});
		
		lvAction.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				lvAction.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvActoionData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// Reaching the bottom means the footer is the last visible position; an
					// exception leaves scrollEnd false.
					if (view.getPositionForView(lvAction_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(lvAction.getTag());
				if (scrollEnd && lvDataState == 1) {
					// Setting tag 2 before loading stops further scroll events from starting a
					// duplicate load until the handler resets the tag.
					lvAction.setTag(2);
					lvAction_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvActionSumData / AppContext.PAGE_SIZE;
					loadlvActionsData(curActionCatalog, pageIndex, lvActionHandler, 3, 0, 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvAction.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvAction.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadlvActionsData(curActionCatalog, 0,
						lvActionHandler, 2, 0, 0);
			}
		});
	}

	private void loadlvActionsData(final int catalog, final int pageIndex,
			final Handler handler, final int action, final int actionType,
			final int location) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Only actions 2 (pull refresh) and 3 (scroll load) request fresh data; action 1,
				// the first load, passes false.
				if (action == 2 || action == 3)
					isRefresh = true;
				if (action != 4) {
					try {
						ActionTestList resulist = appContext.getReviewList(catalog,
								pageIndex, isRefresh, 0, 0, 0);

						// The page count travels in what; -1 marks a failure and carries the
						// AppException in obj.
						msg.what = resulist.getPageSize();
						msg.obj = resulist;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				} else {
					try {
						ActionTestList resulist = appContext.getReviewList(catalog,
								pageIndex, isRefresh, 0, 0, 0);
						msg.what = resulist.getPageSize();
						msg.obj = resulist;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}
				msg.arg1 = action;
				// arg2 set to 1 selects the ActionTestList branch in handleLvData, and arg1 tells
				// it which action produced the data.
				msg.arg2 = 1;
				if (curActionCatalog == catalog) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 初始化列表数据
	private void initFrameListViewData() {
		lvActionHandler = this.getLvHandler(lvAction, lvActionAdapter,
				lvAction_foot_more, lvAction_foot_progress,
				AppContext.PAGE_SIZE);
		// 初次加载数据
		if (lvActoionData.isEmpty()) {
			loadlvActionsData(curActionCatalog, 0, lvActionHandler,
					1, 0, 0);
		}
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					// listview数据处理
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// A short page means nothing more to load (tag 3); a full page allows another
					// scroll load (tag 1).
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
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(ReviewAction.this);
				}
				// An empty adapter overrides any state set above with tag 4.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Only refresh actions 2 and 4 close the pull header and jump back to the top.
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

	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		Notice notice = null;

		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				ActionTestList plist = (ActionTestList) obj;
				notice = plist.getNotice();
				// A refresh or first load replaces the list, so the loaded count restarts at this
				// page's size.
				lvActionSumData = what;
				if (actiontype == 2) {
					if (lvActoionData.size() > 0) {
						// Counts ids in the new page that the current list lacks; for example,
						// holding ids 1, 2, 3 and receiving 0, 1, 2 gives newdata 1.
						for (ActionTest action1 : plist.getActionslist()) {
							boolean b = false;
							for (ActionTest action2 : lvActoionData) {
								if (action1.getId() == action2.getId()) {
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
				lvActoionData.clear();// 先清除原有数据
				lvActoionData.addAll(plist.getActionslist());
				break;
			}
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
		case 3:// 滚动到底部加载
			switch (objtype) {
			case 1:
				ActionTestList plist = (ActionTestList) obj;
				notice = plist.getNotice();
				// A scroll load appends: the count grows by this page's size, and only items whose
				// id is not already listed are added.
				lvActionSumData += what;
				if (lvActoionData.size() > 0) {
					for (ActionTest action1 : plist.getActionslist()) {
						boolean b = false;
						for (ActionTest action2 : lvActoionData) {
							if (action1.getId() == action2.getId()) {
								b = true;
								break;
							}
						}
						if (b == false)
							lvActoionData.add(action1);
					}
				} else {
					lvActoionData.addAll(plist.getActionslist());
				}
				break;
			}
			break;
		}
		return notice;
	}

}
