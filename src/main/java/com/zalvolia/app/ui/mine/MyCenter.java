/*
 * Shows one of four lists for the logged-in user (teams, actions, orders or favorites), chosen by
 * the integer typeCode intent extra: 1001, 1002, 1005, and any other value for orders. onCreate
 * sets the header title, wires only the chosen list's adapter, footer and listeners, then builds
 * that list's Handler and starts the first fetch. Each load method fetches on a new thread and
 * posts a Message: what holds the row count (or -1 with the AppException in obj), arg1 the action
 * (0 or 1 initial, 2 pull refresh, 3 load more) and arg2 the object kind 1. The handler runs on
 * the main thread, merges rows through the matching handleLvData method and stores a state in the
 * list view's tag: 1 more pages, 2 loading, 3 full, 4 empty. The scroll listener requests the next
 * page only from state 1.
 */
package com.zalvolia.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewActionsAdapter;
import com.zalvolia.app.adapter.ListViewFavoriteAdapter;
import com.zalvolia.app.adapter.ListViewOrderAdapter;
import com.zalvolia.app.adapter.ListViewTeamAdapter;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.Favorite;
import com.zalvolia.app.bean.FavoriteList;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.Order;
import com.zalvolia.app.bean.OrderList;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.team.AddTeam;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each field group below has the same roles. Only the group that typeCode selects is ever
 * initialized, so the other groups stay null while the activity lives.
 */
public class MyCenter extends BaseActivity {

	private ImageView imBack;
	private TextView txtHeadTitle;
	/**
	 * Read once in onCreate with a default of 0. Like every code not listed in the switches, 0
	 * falls into the orders branch.
	 */
	private int typeCode;
	private Button addTeamButton;

	/**
	 * Team group: list view, footer with its text and spinner, adapter, result handler and row
	 * counter. The action, order and favorite groups below mirror it.
	 */
	private PullToRefreshListView lvTeams;
	private View lvTeam_footer;
	private TextView lvTeam_foot_more;
	private ProgressBar lvTeam_foot_progress;
	private ListViewTeamAdapter lvTeamAdapter;
	/**
	 * Shared by reference with lvTeamAdapter. Only handleLvData changes it, and it runs inside the
	 * handler on the UI thread, after which the handler notifies the adapter.
	 */
	private List<Team> lvTeamData = new ArrayList<Team>();
	/**
	 * Assigned in initFrameListViewData, after the scroll and refresh listeners that use it are
	 * attached. Those listeners read the field only when they fire, so they get the assigned
	 * handler.
	 */
	private Handler lvTeamsHandler;
	/**
	 * Rows received so far. It is set to the count on an initial load or refresh and increased by
	 * the count on each load-more, and dividing it by PAGE_SIZE gives the next page index.
	 */
	private int lvTeamsSumData;

	private PullToRefreshListView lvMyAction;
	private View lvMyAction_footer;
	private TextView lvMyAction_foot_more;
	private ProgressBar lvMyAction_foot_progress;
	private ListViewActionsAdapter lvMyActionAdapter;
	/**
	 * Backing list for the action adapter; it is changed only in handleLvDataForAction.
	 */
	private List<ActionTest> lvMyActoionData = new ArrayList<ActionTest>();
	private Handler lvMyActionHandler;
	private int lvMyActionSumData;

	/**
	 * The order list is looked up by the same view id as the action list. Because typeCode
	 * initializes only one of the two groups, they never share that view.
	 */
	private PullToRefreshListView lvMyOrder;
	private View lvOrder_footer;
	private TextView lvOrder_foot_more;
	private ProgressBar lvMyOrder_foot_progress;
	private ListViewOrderAdapter lvMyOrderAdapter;
	private List<Order> lvMyOrderData = new ArrayList<Order>();
	private Handler lvMyOrderHandler;
	private int lvMyOrderSumData;

	/**
	 * Favorite group; its list is changed only in handleLvDataForFavorite.
	 */
	private PullToRefreshListView lvFav;
	private View lvFav_footer;
	private TextView lvFav_foot_more;
	private ProgressBar lvFav_foot_progress;
	private ListViewFavoriteAdapter lvFavAdapter;
	private List<Favorite> lvFavData = new ArrayList<Favorite>();
	private Handler lvFavHandler;
	private int lvFavSumData;

	/**
	 * All four start at 1 and nothing in this class reassigns them. The load threads compare a
	 * catalog with these fields before posting, and the favorite fetch also passes its catalog to
	 * getFavoriteList.
	 */
	private int curTeamCatalog = 1;
	private int curMyActionCatalog = 1;
	private int curMyOrderCatalog = 1;
	private int curFavCatalog = 1;

	/**
	 * Set in onCreate before any fetch; every loader thread reads the user id and data through it.
	 */
	private AppContext appContext;

	/**
	 * The order of steps matters. The layout must exist before initView looks up views, typeCode
	 * must be read before both switches use it, and appContext must be set before
	 * initFrameListViewData starts a fetch that calls it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitedaction);
		typeCode = getIntent().getIntExtra("typeCode", 0);
		appContext = (AppContext) getApplication();
		initView();
		initFrameListView();
	}

	/**
	 * Wires the back and add-team buttons and picks the header title from typeCode. Unknown codes,
	 * including the default 0, get the orders title, matching the orders branch in
	 * initFrameListView.
	 */
	private void initView() {
		imBack = (ImageView) findViewById(R.id.mine_back);
		imBack.setOnClickListener(UIHelper.finish(this));
		txtHeadTitle = (TextView) findViewById(R.id.myaction_head_title);
		addTeamButton = (Button) findViewById(R.id.add_team);
		addTeamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCenter.this, AddTeam.class));
			}
		});
		// Uses the same codes as initFrameListView and initFrameListViewData; a new list type has
		// to be added to all three switches.
		switch (typeCode) {
		case 1001:
			txtHeadTitle.setText("我的团队");
			break;
		case 1002:
			txtHeadTitle.setText("我的活动");			
			break;
		case 1005:
			txtHeadTitle.setText("我的收藏");
			break;

		default:
			txtHeadTitle.setText("我的订单");					
			break;
		}
	}

	/**
	 * Each branch first builds the list view, footer and adapter, then calls
	 * initFrameListViewData, because the handler it creates captures those objects.
	 */
	private void initFrameListView() {
		switch (typeCode) {
		case 1001:
			initTeamListView();
			initFrameListViewData();
			break;
		case 1002:
			initMyActionListView();
			initFrameListViewData();
			break;
		case 1005:
			initFavoriteListView();
			initFrameListViewData();
			break;

		default:
			initMyOrderListView();
			initFrameListViewData();
			break;
		}
	}

	/**
	 * Builds the team list on frame_listview_news. A row click opens the team detail, a scroll to
	 * the footer loads the next page, and a pull reloads page 0.
	 */
	private void initTeamListView() {
		lvTeamAdapter = new ListViewTeamAdapter(this, lvTeamData,
				R.layout.myteam_item);
		lvTeam_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvTeam_foot_more = (TextView) lvTeam_footer
				.findViewById(R.id.listview_foot_more);
		lvTeam_foot_progress = (ProgressBar) lvTeam_footer
				.findViewById(R.id.listview_foot_progress);
		lvTeams = (PullToRefreshListView) findViewById(R.id.frame_listview_news);
		lvTeams.setVisibility(View.VISIBLE);
		lvTeams.addFooterView(lvTeam_footer);// 添加底部视图 必须在setAdapter前
		lvTeams.setAdapter(lvTeamAdapter);
		lvTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if ((position == 0) || (view == lvTeam_footer))
					return;

				// The Team is read from the row's tag when the row is a plain TextView, otherwise
				// from the tag of its news_listitem_title child.
				Team team = null;
				if (view instanceof TextView) {
					team = (Team) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					team = (Team) tv.getTag();
				}
				// A row whose tag holds no Team is ignored rather than opening an empty detail.
				if (team == null)
					return;

				// 跳转到团队详情
				UIHelper.showTeamDetail(view.getContext(), team.getTeamid(), "myTeam", "");
			}
		});
		lvTeams.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The event goes to the list view's own handler before the load-more check, so
				// that handling runs even when the list is empty and the method returns early.
				lvTeams.onScrollStateChanged(view, scrollState);// pull
				// 数据为空--不用继续下面代码了
				if (lvTeamData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// The bottom counts as reached when the footer's adapter position equals the last
				// visible position. Any exception from the lookup counts as not at the bottom.
				try {
					if (view.getPositionForView(lvTeam_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// The tag holds the load state that the handler last stored.
				int lvDataState = StringUtils
						.toInt(lvTeams.getTag());
				// Only state 1 starts a load. Setting state 2 at once makes further scroll events
				// skip this block until the handler stores a new state.
				if (scrollEnd && lvDataState == 1) {
					lvTeams.setTag(2);
					lvTeam_foot_more.setText(R.string.load_ing);

					// 当前pageIndex
					int pageIndex = lvTeamsSumData / AppContext.PAGE_SIZE;
					loadlvTeamData(curTeamCatalog, pageIndex, lvTeamsHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passed on unchanged, for the list view's own scroll handling.
				lvTeams.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// A pull reloads page 0 with action 2. The handler then replaces the rows, counts the new
		// ones in a toast and closes the refresh header.
		lvTeams.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler,
						2);
			}
		});
	}

	/**
	 * Same wiring as the team list, for actions, on frame_listview_myaction; a click opens the
	 * action detail by getActiveid.
	 */
	private void initMyActionListView() {
		lvMyActionAdapter = new ListViewActionsAdapter(this, lvMyActoionData,
				R.layout.action_listitem);
		lvMyAction_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvMyAction_foot_more = (TextView) lvMyAction_footer
				.findViewById(R.id.listview_foot_more);
		lvMyAction_foot_progress = (ProgressBar) lvMyAction_footer
				.findViewById(R.id.listview_foot_progress);
		lvMyAction = (PullToRefreshListView) findViewById(R.id.frame_listview_myaction);
		lvMyAction.setVisibility(View.VISIBLE);
		lvMyAction.addFooterView(lvMyAction_footer);// 添加底部视图 必须在setAdapter前
		lvMyAction.setAdapter(lvMyActionAdapter);
		// At this point lvMyActoionData is still empty, because the first fetch starts later in
		// initFrameListViewData.
		Log.i("^^^^^^^^^^^^^^^^^^^^^^", lvMyActionAdapter.getCount() + "");
		lvMyAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if ((position == 0) || (view == lvMyAction_footer))
					return;

				ActionTest action = null;
				if (view instanceof TextView) {
					action = (ActionTest) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					action = (ActionTest) tv.getTag();
				}
				// A row without an ActionTest in its tag is ignored.
				if (action == null)
					return;

				// 跳转到活动详情
				UIHelper.showActionDetail(view.getContext(), action.getActiveid(), "myAction");
			}
		});
		lvMyAction.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passed on first, so the list view's own handling also runs when no actions are
				// loaded.
				lvMyAction.onScrollStateChanged(view, scrollState);// pull
				// 数据为空--不用继续下面代码了
				if (lvMyActoionData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvMyAction_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils
						.toInt(lvMyAction.getTag());
				// A load starts only from state 1; state 2 blocks repeat requests while the fetch
				// runs.
				if (scrollEnd && lvDataState == 1) {
					lvMyAction.setTag(2);
					lvMyAction_foot_more.setText(R.string.load_ing);

					// 当前pageIndex
					int pageIndex = lvMyActionSumData / AppContext.PAGE_SIZE;
					loadlvMyActionData(curMyActionCatalog, pageIndex,
							lvMyActionHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvMyAction.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// A pull reloads with action 2, which handleLvDataForAction treats as a replacing load.
		lvMyAction.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadlvMyActionData(curMyActionCatalog, 0, lvMyActionHandler,
						2);
			}
		});
	}

	/**
	 * Same wiring as the action list, for orders, on the same frame_listview_myaction view.
	 */
	private void initMyOrderListView() {
		lvMyOrderAdapter = new ListViewOrderAdapter(this, lvMyOrderData,
				R.layout.action_listitem);
		lvOrder_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvOrder_foot_more = (TextView) lvOrder_footer
				.findViewById(R.id.listview_foot_more);
		lvMyOrder_foot_progress = (ProgressBar) lvOrder_footer
				.findViewById(R.id.listview_foot_progress);
		lvMyOrder = (PullToRefreshListView) findViewById(R.id.frame_listview_myaction);
		lvMyOrder.setVisibility(View.VISIBLE);
		lvMyOrder.addFooterView(lvOrder_footer);// 添加底部视图 必须在setAdapter前
		lvMyOrder.setAdapter(lvMyOrderAdapter);
		lvMyOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if ((position == 0) || (view == lvOrder_footer))
					return;

				Order order = null;
				if (view instanceof TextView) {
					order = (Order) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					order = (Order) tv.getTag();
				}
				// A row without an Order in its tag is ignored. Otherwise a null order id, goods
				// type or type label is sent as "0" and a null gift name as an empty string.
				if (order == null)
					return;

				// 跳转到订单详情
				UIHelper.showOrderDetail(view.getContext(), 
						(order.getOrderid() != null ? order.getOrderid() : "0"), 
						(order.getGoodstype() != null ? order.getGoodstype() :"0"), 
						(order.getGoodstypelabel() != null ? order.getGoodstypelabel() :"0"), 
						(order.getGiftname() != null ? order.getGiftname() : ""));
			}
		});
		lvMyOrder.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passed on before the load-more check, as in the other lists.
				lvMyOrder.onScrollStateChanged(view, scrollState);// pull
				// 数据为空--不用继续下面代码了
				if (lvMyOrderData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvOrder_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils
						.toInt(lvMyOrder.getTag());
				// Only from state 1; the handler later sets 1, 3 or 4, or sets 1 again after an
				// error.
				if (scrollEnd && lvDataState == 1) {
					lvMyOrder.setTag(2);
					lvOrder_foot_more.setText(R.string.load_ing);

					// 当前pageIndex
					int pageIndex = lvMyOrderSumData / AppContext.PAGE_SIZE;
					loadlvOrderData(curMyOrderCatalog, pageIndex,
							lvMyOrderHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvMyOrder.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// A pull reloads with action 2; the handler then closes the header with a timestamp and
		// scrolls to the top.
		lvMyOrder.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadlvOrderData(curMyOrderCatalog, 0, lvMyOrderHandler,
						2);
			}
		});
	}

	/**
	 * Same wiring for favorites on frame_listview_favorite. A click branches on the favorite's
	 * type to a different detail screen.
	 */
	private void initFavoriteListView() {
		lvFavAdapter = new ListViewFavoriteAdapter(this, lvFavData,
				R.layout.action_listitem);
		lvFav_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvFav_foot_more = (TextView) lvFav_footer
				.findViewById(R.id.listview_foot_more);
		lvFav_foot_progress = (ProgressBar) lvFav_footer
				.findViewById(R.id.listview_foot_progress);
		lvFav = (PullToRefreshListView) findViewById(R.id.frame_listview_favorite);
		lvFav.setVisibility(View.VISIBLE);
		lvFav.addFooterView(lvFav_footer);// 添加底部视图 必须在setAdapter前
		lvFav.setAdapter(lvFavAdapter);
		lvFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if ((position == 0) || (view == lvFav_footer))
					return;

				Favorite fav = null;
				if (view instanceof TextView) {
					fav = (Favorite) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					fav = (Favorite) tv.getTag();
				}
				// A row without a Favorite in its tag is ignored.
				if (fav == null)
					return;

				// 跳转到具体的分类详情
				switch(fav.getType()){
					// fav.getType() picks the screen: 0 action, 1 team, 2 user info, 3 news, any
					// other value a commodity page. Types 0, 2 and 3 parse the favorite id with
					// Integer.parseInt, which throws NumberFormatException on a non-numeric id,
					// while type 1 and the default pass it as a string.
					case 1:{
						//团队详情
						UIHelper.showTeamDetail(view.getContext(), fav.getFavid(), "", "");
						break;
					}
					case 2:{
						//个人信息
						UIHelper.showUserInfoDetail(view.getContext(), Integer.parseInt(fav.getFavid()), "");
						break;
					}
					case 0:{
						//活动详情
						UIHelper.showActionDetail(view.getContext(), Integer.parseInt(fav.getFavid()),"");
						break;
					}
					case 3:{
						//新闻详情
						UIHelper.showNewsDetail(view.getContext(), Integer.parseInt(fav.getFavid()),"","");
						break;
					}
					default:{
						//商品详情
						UIHelper.showCommodyityDetail(view.getContext(), fav.getFavid(),"");
						break;
					}
				}
			}
		});
		lvFav.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passed on first, as in the other lists.
				lvFav.onScrollStateChanged(view, scrollState);// pull
				// 数据为空--不用继续下面代码了
				if (lvFavData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvFav_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils
						.toInt(lvFav.getTag());
				// Only state 1 starts a load; state 2 is stored before the thread starts so the
				// next scroll event does not start a second one.
				if (scrollEnd && lvDataState == 1) {
					lvFav.setTag(2);
					lvFav_foot_more.setText(R.string.load_ing);

					// 当前pageIndex
					int pageIndex = lvFavSumData / AppContext.PAGE_SIZE;
					loadlvFavoriteData(curFavCatalog, pageIndex, lvFavHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvFav.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// A pull reloads with action 2 and the current favorite catalog.
		lvFav.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadlvFavoriteData(curFavCatalog, 0, lvFavHandler,
						2);
			}
		});
	}

	/**
	 * Fetches the logged-in user's teams by getTeamByUserId on a new thread and posts one Message
	 * to handler. The fetch takes only the user id, and the action code decides how the handler
	 * merges the result.
	 */
	private void loadlvTeamData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// 获取团队数据
				if (action == 2
						|| action == 3)
					isRefresh = true;
				if (action != 4) {
					try {
						TeamList list = appContext.getTeamByUserId(String.valueOf(appContext
								.getLoginUid()));
						// what carries the list's getPageSize() value, which the handler compares
						// with PAGE_SIZE and adds to the running count. On AppException what
						// becomes -1 and obj holds the exception, which the handler shows as a
						// toast.
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				} else {
					try {
						TeamList list = appContext.getTeamByUserId(String.valueOf(appContext
								.getLoginUid()));
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}
				// arg1 passes the action on, so the handler knows whether to replace rows, append
				// them or close the refresh header. arg2 is always 1, the only object kind the
				// merge methods handle.
				msg.arg1 = action;
				msg.arg2 = 1;
				// The message is posted only while curTeamCatalog still equals the catalog the
				// load began with. The handler was created on the main thread, so the rows are
				// merged there rather than on this worker thread.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Fetches the logged-in user's orders by getOrderList(0, 0, uid, isRefresh) on a new thread,
	 * then posts in the same format as loadlvTeamData.
	 */
	private void loadlvOrderData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// isRefresh becomes true for pull refresh (2) and load-more (3) and is passed to
				// getOrderList, where AppContext decides its effect.
				boolean isRefresh = false;
				// 获取订单数据
				if (action == 2
						|| action == 3)
					isRefresh = true;
				if (action != 4) {
					try {
						OrderList list = appContext.getOrderList(0, 0, appContext
								.getLoginUid(),isRefresh);
						// what is the list's getPageSize(), or -1 with the exception in obj.
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				} else {
					try {
						OrderList list = appContext.getOrderList(0, 0, appContext
								.getLoginUid() ,isRefresh);
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}
				msg.arg1 = action;
				msg.arg2 = 1;
				// The check uses curTeamCatalog. Every call in this class passes
				// curMyOrderCatalog, and both fields are 1, so each result is posted.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fetches the logged-in user's actions by getMyActonByUserId on a new thread; one try block
	 * builds the message for every action code.
	 */
	private void loadlvMyActionData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// 获取活动数据
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					ActionTestList list = appContext.getMyActonByUserId(String.valueOf(appContext
							.getLoginUid()));
					// The count goes in what for the handler's page-size check and for
					// lvMyActionSumData.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;
				// Posted only while curMyActionCatalog still equals the catalog the load began
				// with.
				if (curMyActionCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Fetches favorites by getFavoriteList(catalog, uid, 0, 0, isRefresh) on a new thread and
	 * posts them in the same format as the other loaders.
	 */
	private void loadlvFavoriteData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// 获取收藏数据
				if (action == 2
						|| action == 3)
					isRefresh = true;
				if (action != 4) {
					try {
						FavoriteList list = appContext.getFavoriteList(catalog, appContext
								.getLoginUid(), 0, 0, isRefresh);
						// On success what is the list's getPageSize(); on AppException it is -1
						// and obj holds the exception.
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				} else {
					try {
						FavoriteList list = appContext.getFavoriteList(catalog, appContext
								.getLoginUid(), 0, 0,isRefresh);
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}
				msg.arg1 = action;
				msg.arg2 = 1;
				// The check uses curTeamCatalog. The catalog passed in is curFavCatalog, and both
				// are 1, so each result is posted.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化frame中的listview数据
	 */
	private void initFrameListViewData() {
		// 初始化列表数据
		switch (typeCode) {
		// Type 0 sends results to handleLvData. The first team load uses action 1 because
		// handleLvData handles 1, 2, 3 and 4 but not 0.
		case 1001:
			lvTeamsHandler = getLvHandler(lvTeams, lvTeamAdapter,
					lvTeam_foot_more, lvTeam_foot_progress,
					AppContext.PAGE_SIZE, 0);
			// The lists start empty, so on creation this always starts the first load.
			if (lvTeamData.isEmpty()) {
				loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler,
						1);
			}
			break;
		case 1005:

			// Type 3 sends results to handleLvDataForFavorite, which treats the initial action 0
			// as a replacing load.
			lvFavHandler = getLvHandler(lvFav, lvFavAdapter, lvFav_foot_more,
					lvFav_foot_progress, AppContext.PAGE_SIZE,3);
			if (lvFavData.isEmpty()) {
				loadlvFavoriteData(curFavCatalog, 0, lvFavHandler,
						0);
			}
			break;
		case 1002:
			
			// Type 1 sends results to handleLvDataForAction; action 0 replaces the rows there.
			lvMyActionHandler = getLvHandler(lvMyAction, lvMyActionAdapter,
					lvMyAction_foot_more, lvMyAction_foot_progress, 
					AppContext.PAGE_SIZE, 1);
			if (lvMyActoionData.isEmpty()) {
				loadlvMyActionData(curMyActionCatalog, 0, lvMyActionHandler,
						0);
			}
			break;

		default:
			
			// Type 2 has no case of its own in the handler and reaches the default branch,
			// handleLvDataForOrder.
			lvMyOrderHandler = getLvHandler(lvMyOrder, lvMyOrderAdapter,
					lvOrder_foot_more, lvMyOrder_foot_progress, AppContext.PAGE_SIZE, 2);
			if (lvMyOrderData.isEmpty()) {
				loadlvOrderData(curMyOrderCatalog, 0, lvMyOrderHandler,
						0);
			}
			break;
		}
	}

	/**
	 * listview加载处理
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize, final int type) {
		// The no-argument Handler binds to the calling thread's looper, here the main thread. It
		// captures one list's views, so a single handler method serves all four lists.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Counts of 0 or more are data; -1 is the loaders' error marker. The merge is
				// chosen by type: 0 teams, 1 actions, 3 favorites, any other value orders.
				if (msg.what >= 0) {
					Log.i("type 的值为^^^^^^^^^^^^^^^^^^^^^^^^^^", type+"");
					switch (type) {
					case 0:{//团队
						handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1, type);
						break;
					}
					case 1:{//活动
						handleLvDataForAction(msg.what, msg.obj, msg.arg2, msg.arg1, type);
						break;
					}
					case 3:{//收藏
						handleLvDataForFavorite(msg.what, msg.obj, msg.arg2, msg.arg1, type);
						break;
					}
					default:{//订单
						handleLvDataForOrder(msg.what, msg.obj, msg.arg2, msg.arg1, type);
						break;
					}
					}
					// listview数据处理
					if (msg.what != pageSize) {
						// Any count but a full page means the end has been reached, so state
						// becomes 3. For example, 7 rows against 20, or 25 from an unpaged fetch.
						// Exactly 20 rows sets state 1 so the next scroll loads another page.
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
					// On error the state goes back to 1, so the next scroll to the footer retries
					// the load, and the exception in obj shows its own toast.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(MyCenter.this);
				}
				// This runs after every outcome. With no rows the state becomes 4, which the
				// scroll listener never acts on, and the empty text replaces the footer text set
				// above.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// The footer spinner is hidden after every result, error or not.
				progress.setVisibility(View.GONE);
				// Action 2 closes the pull header with the update label plus the current time and
				// scrolls to the top, and action 4 closes it without a label. Initial loads and
				// load-more leave the header alone.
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
	 * Merges a TeamList into lvTeamData and returns its Notice. Actions 1, 2 and 4 replace the
	 * rows and set lvTeamsSumData to what, and action 3 appends unseen teams and adds what. Any
	 * other action, or an objtype other than 1, leaves the data unchanged and returns null.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype, int type) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:
				TeamList nlist = (TeamList) obj;
				notice = nlist.getNotice();
				lvTeamsSumData = what;
				// Only a refresh counts new teams. With rows a, b, c and fetched b, c, d, e, two
				// ids have no match, so newdata is 2; with no rows yet newdata is simply what.
				if (actiontype == 2) {
					if (lvTeamData.size() > 0) {
						for (Team team1 : nlist.getTeamlist()) {
							boolean b = false;
							for (Team team2 : lvTeamData) {
								// Team ids are compared with equals, and the first match ends the
								// inner scan.
								if (team1.getTeamid().equals(
										team2.getTeamid())) {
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
				// Clearing first makes a refresh replace the rows instead of adding duplicates.
				lvTeamData.clear();// 先清除原有数据
				lvTeamData.addAll(nlist.getTeamlist());
				break;
			}

			// Only a pull refresh shows a toast: the number of new teams, with sound when
			// appContext.isAppSound() is true, or a no-new-data message without sound.
			if (actiontype == 2) {
				// 提示新数据
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata),
									appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_none),
							false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				TeamList list = (TeamList) obj;
				notice = list.getNotice();
				// Load-more with rows a, b and fetched b, c appends only c. lvTeamsSumData still
				// grows by what, the full count received, so the next pageIndex follows the
				// fetched pages rather than the rows shown.
				lvTeamsSumData += what;
				if (lvTeamData.size() > 0) {
					for (Team team1 : list.getTeamlist()) {
						boolean b = false;
						for (Team team2 : lvTeamData) {
							if (team1.getTeamid().equals(
									team2.getTeamid())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvTeamData.add(team1);
					}
				} else {
					// With no rows yet, every fetched team is added without a duplicate check.
					lvTeamData.addAll(list.getTeamlist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * Same merge as handleLvData for an ActionTestList. Action 0 is also a replacing load here,
	 * because the action list's first fetch uses 0, and ids are compared by getId() with ==.
	 */
	private Notice handleLvDataForAction(int what, Object obj,
			int objtype, int actiontype,int type) {
		Notice notice = null;
		switch (actiontype) {
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:
				ActionTestList actionList = (ActionTestList) obj;
				notice = actionList.getNotice();
				lvMyActionSumData = what;
				if (actiontype == 2) {
					if (lvMyActoionData.size() > 0) {
						for (ActionTest action1 : actionList.getActionslist()) {
							boolean b = false;
							for (ActionTest action2 : lvMyActoionData) {
								if (action1.getId() == action2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// If nothing was loaded before the refresh, every fetched action counts as
						// new, so the toast reports what.
						newdata = what;
					}
				}
				lvMyActoionData.clear();// 先清除原有数据
				lvMyActoionData.addAll(actionList.getActionslist());
				break;
			}

			if (actiontype == 2) {
				// 提示新数据
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata),
									appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_none),
							false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				ActionTestList actionList = (ActionTestList) obj;
				notice = actionList.getNotice();
				// The count grows by what even when some fetched actions were already present and
				// were skipped.
				lvMyActionSumData += what;
				if (lvMyActoionData.size() > 0) {
					for (ActionTest action1 : actionList.getActionslist()) {
						boolean b = false;
						for (ActionTest action2 : lvMyActoionData) {
							if (action1.getId() == action2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvMyActoionData.add(action1);
					}
				} else {
					lvMyActoionData.addAll(actionList.getActionslist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * Same flow for orders, counted in lvMyOrderSumData.
	 */
	private Notice handleLvDataForOrder(int what, Object obj,
			int objtype, int actiontype, int type) {
		Notice notice = null;
		switch (actiontype) {
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:
				OrderList orderList = (OrderList) obj;
				notice = orderList.getNotice();
				// Action 0, the order list's first load, replaces rows here just like 1, 2 and 4.
				lvMyOrderSumData = what;
				if (actiontype == 2) {
					if (lvMyOrderData.size() > 0) {
						for (Order order1 : orderList.getOrderslist()) {
							boolean b = false;
							for (Order order2 : lvMyOrderData) {
								// Orders are matched by getId() with ==, and the first match stops
								// the scan.
								if (order1.getId() == order2.getId()) {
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
				lvMyOrderData.clear();// 先清除原有数据
				lvMyOrderData.addAll(orderList.getOrderslist());
				break;
			}

			if (actiontype == 2) {
				// 提示新数据
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), 
									appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_none),
							false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				OrderList orderList = (OrderList) obj;
				notice = orderList.getNotice();
				// Load-more appends only orders whose id is not yet listed, while the counter adds
				// the full count received.
				lvMyOrderSumData += what;
				if (lvMyOrderData.size() > 0) {
					for (Order order1 : orderList.getOrderslist()) {
						boolean b = false;
						for (Order order2 : lvMyOrderData) {
							if (order1.getId() == order2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvMyOrderData.add(order1);
					}
				} else {
					lvMyOrderData.addAll(orderList.getOrderslist());
				}
				break;
			}
			break;
		}
		return notice;
	}
	
	/**
	 * Merges a FavoriteList into lvFavData the same way. Actions 0, 1, 2 and 4 replace the rows
	 * and set lvFavSumData, and action 3 appends favorites whose getId() is unseen and adds what.
	 */
	private Notice handleLvDataForFavorite(int what, Object obj,
			int objtype, int actiontype, int type) {
		Notice notice = null;
		switch (actiontype) {
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:
				FavoriteList nlist = (FavoriteList) obj;
				notice = nlist.getNotice();
				lvFavSumData = what;
				if (actiontype == 2) {
					if (lvFavData.size() > 0) {
						for (Favorite fav1 : nlist.getFavoritelist()) {
							boolean b = false;
							for (Favorite fav2 : lvFavData) {
								if (fav1.getId() == fav2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// With an empty list before a refresh, every fetched favorite counts as
						// new, so the toast reports what.
						newdata = what;
					}
				}
				lvFavData.clear();//  先清除原有数据
				lvFavData.addAll(nlist.getFavoritelist());
				break;
			}

			if (actiontype == 2) {
				// 提示新数据
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata),
									appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_none),
							false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				FavoriteList list = (FavoriteList) obj;
				notice = list.getNotice();
				// what is added even when duplicates are dropped, keeping pageIndex tied to the
				// rows received.
				lvFavSumData += what;
				if (lvFavData.size() > 0) {
					for (Favorite fav1 : list.getFavoritelist()) {
						boolean b = false;
						for (Favorite fav2 : lvFavData) {
							if (fav1.getId() == fav2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvFavData.add(fav1);
					}
				} else {
					lvFavData.addAll(list.getFavoritelist());
				}
				break;
			}
			break;
		}
		// null unless objtype was 1 and actiontype was one of the handled codes.
		return notice;
	}
}
