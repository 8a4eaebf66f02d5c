/*
 * Shows a pull-to-refresh list of volunteer users that loads page by page on a background thread
 * and fills in through a Handler on the UI thread. The first page loads in onCreate, a pull
 * reloads page 0, and scrolling to the footer fetches the next page. The list's tag holds the load
 * state (1 more to load, 2 loading, 3 all loaded, 4 empty): the Handler sets it and the scroll
 * listener reads it before starting a load. Tapping a row opens that user's detail screen.
 */
package com.zalvolia.app.ui;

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

import com.zalvolia.app.adapter.ListViewUserAdapter;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Recruit extends BaseActivity{
	
	private ImageView imBack;
	private AppContext appContext;
	private ListViewUserAdapter lvUserAdapter;
	/**
	 * Backing list shared with the adapter; only handleLvData changes it, on the UI thread, and
	 * notifyDataSetChanged follows.
	 */
	private List<UserInfo> lvUserData = new ArrayList<UserInfo>();
	private PullToRefreshListView lvUser;
	
	/**
	 * Running total of users loaded so far, used to work out the next page index.
	 */
	private int lvUserSumData;
	private View lvUser_footer;
	private TextView lvUser_foot_more;
	private ProgressBar lvUser_foot_progress;
	private Handler lvUserHandler;
	
	private TextView txtHeadTitle;
	
	/**
	 * A worker's result is delivered only if this still equals the catalog the load was started
	 * with.
	 */
	private int curUserCatalog = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recruit);
		
		appContext = (AppContext)getApplication(); 
	
		initFrameListView();
		
		imBack = (ImageView) this.findViewById(R.id.head_ic_back);
		imBack.setOnClickListener(UIHelper.finish(this));
	
	}
	
	/**
	 * The list views must be built first, because the Handler made in initFrameListViewData
	 * captures the list, adapter and footer views.
	 */
	private void initFrameListView() {
		
		initUserListView();
		initFrameListViewData();

    }
	
	private void initUserListView() {

		lvUserAdapter = new ListViewUserAdapter(this, lvUserData, R.layout.user_listitem);
		lvUser_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvUser_foot_more = (TextView) lvUser_footer.findViewById(R.id.listview_foot_more);
		lvUser_foot_progress = (ProgressBar) lvUser_footer.findViewById(R.id.listview_foot_progress);
		
		lvUser = (PullToRefreshListView) findViewById(R.id.frame_listview_recruit);
		lvUser.addFooterView(lvUser_footer);
		lvUser.setAdapter(lvUserAdapter);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击头部、底部栏无效
				if(view == lvUser_footer || position == 0) return;
				
				UserInfo user = null;
				
				// The UserInfo comes from the tapped view's own tag when it is a TextView,
				// otherwise from its news_listitem_title TextView; a missing tag ignores the tap.
				if(view instanceof TextView){
					user = (UserInfo)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.news_listitem_title);
					user = (UserInfo)tv.getTag();
				}
				if(user == null) return;
				
				//跳转到志愿者详情
				UIHelper.showUserInfoDetail(view.getContext(), user.getUser_id(),"");			
			}
		});
		lvUser.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvUser.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvUserData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				// The bottom is reached when the footer is the last visible row.
				try {
					if(view.getPositionForView(lvUser_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvUser.getTag());
				// Only state 1 starts a load; setting 2 first keeps later scroll events from
				// starting a second load while this one runs.
				if(scrollEnd && lvDataState == 1){
					lvUser.setTag(2);
					lvUser_foot_more.setText(R.string.load_ing);
					lvUser_foot_progress.setVisibility(View.VISIBLE);
					// Example: if PAGE_SIZE were 20 with 40 users loaded, pageIndex is 2, the
					// third page.
					int pageIndex=lvUserSumData/AppContext.PAGE_SIZE;
					loadlvUserData(curUserCatalog, pageIndex, lvUserHandler, 3);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					lvUser.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always reloads page 0 with action 2, which replaces the list and reports
				// how many users are new.
				loadlvUserData(curUserCatalog, 0, lvUserHandler, 2);
			}
		});

	}
	
	//加载志愿者数据
		private void loadlvUserData(final int catalog,final int pageIndex,final Handler handler,final int action){
			// Action 1 is the first load, 2 a pull refresh and 3 the next page; 2 and 3 ask
			// AppContext for a fresh fetch.
			new Thread(){
				public void run() {
					Message msg = new Message();
					boolean isRefresh = false;
					if(action == 2 || action == 3)
						isRefresh = true;
					try {
						UserInfoList list = appContext.getUserList(pageIndex, 0, isRefresh, null);
						// what carries the returned page size, or -1 on failure; arg2 = 1 tells
						// handleLvData that obj is a UserInfoList.
						msg.what = list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					msg.arg1 = action;//告知handler当前action
					msg.arg2 = 1;
					if(curUserCatalog == catalog)
						handler.sendMessage(msg);
				}
			}.start();
		}
		
		//志愿者数据--获取线程信息的Handler
		private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
			return new Handler(){
				public void handleMessage(Message msg) {
					if(msg.what >= 0){
						handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
						//listview数据处理
						if(msg.what < pageSize){
							lv.setTag(3);
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_full);
						}else if(msg.what == pageSize){
							lv.setTag(1);
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_more);
						}
					}else if(msg.what == -1){
						//有异常--显示加载出错 & 弹出错误消息
						lv.setTag(1);
						// On failure the state goes back to 1, so scrolling to the footer again
						// retries the load.
						more.setText(R.string.load_error);
						((AppException)msg.obj).makeToast(Recruit.this);
					}
					// An empty adapter overrides any state set above with 4, so the footer shows
					// the empty text.
					if(adapter.getCount()==0){
						lv.setTag(4);
						more.setText(R.string.load_empty);
					}
					progress.setVisibility(ProgressBar.GONE);
					// A pull refresh (2) and action 4 end the header's refreshing state and jump
					// to the top; only the pull refresh stamps the current time.
					if(msg.arg1==2){
						lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
						lv.setSelection(0);
					}else if(msg.arg1==4){
						lv.onRefreshComplete();
						lv.setSelection(0);
					}
				}
			};
		}
		
		//处理加载到的志愿者数据
		private Notice handleLvData(int what,Object obj,int objtype,int actiontype){
			// Returns the list's notice, or null when objtype is not 1; the Handler ignores the
			// returned value.
			Notice notice = null;
			switch (actiontype) {
			case 1:
			case 2://下拉刷新
			case 4:
				int newdata = 0;//新加载数据-只有刷新动作才会使用到
				switch (objtype) {		
				case 1:
					UserInfoList nlist = (UserInfoList)obj;
					notice = nlist.getNotice();
					lvUserSumData = what;
					if(actiontype == 2){
						// New users are those whose id matches no user currently shown; with an
						// empty list every returned user counts, so a page of 20 gives 20 new.
						if(lvUserData.size() > 0){
							for(UserInfo user1 : nlist.getUserslist()){
								boolean b = false;
								for(UserInfo user2 : lvUserData){
									if(user1.getUser_id() == user2.getUser_id()){
										b = true;
										break;
									}
								}
								if(!b) newdata++;
							}
						}else{
							newdata = what;
						}
					}
					lvUserData.clear();//先清除原有数据
					lvUserData.addAll(nlist.getUserslist());
					break;
				}
				if(actiontype == 2){
					if(newdata > 0){
						NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
					}else{
						NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
					}
				}
				break;
			case 3://滚动到底部

				switch (objtype) {				
				case 1:
					UserInfoList list = (UserInfoList)obj;
					notice = list.getNotice();
					// The whole page count is added even when some users are skipped as duplicates
					// below.
					lvUserSumData+= what;
					// Only users whose id is not already shown are appended, so overlapping pages
					// do not list a user twice.
					if(lvUserData.size() > 0){					
						for(UserInfo user1 : list.getUserslist()){
							boolean b = false;
							for(UserInfo user2 : lvUserData){
								if(user1.getUser_id() == user2.getUser_id()){
									b = true;								
									break;
								}
							}
							if(!b) lvUserData.add(user1);
						}
					}else{
						lvUserData.addAll(list.getUserslist());
					}
					break;
				}
				break;
			}
			
			return notice;
		}
	private void initFrameListViewData() {
		lvUserHandler = this.getLvHandler(lvUser, lvUserAdapter, lvUser_foot_more, lvUser_foot_progress, AppContext.PAGE_SIZE);

		lvUserData.clear();//先清除原有数据
		//初始化志愿者数据
		if(lvUserData.isEmpty()){

			// The first load uses page 0 and action 1, which replaces the list without a new-data
			// toast.
			loadlvUserData(curUserCatalog, 0, lvUserHandler, 1);		

		}

	}
}
