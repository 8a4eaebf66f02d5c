/*
 * Hosts four swipeable pages of news-style lists, each tied to a list type code, with a row of tab
 * titles and a sliding cursor image above them. Selecting a page resets the paging window and
 * rebuilds one shared set of list fields (list view, adapter, data, footer and handler) against
 * that page's view, then starts an initial load. Each load runs on a background thread that calls
 * the application context and posts the result to a Handler. On the UI thread, that handler merges
 * the data through handleLvData and sets the list's tag, which gates load-more: 1 allows more, 2
 * is loading, 3 is all loaded and 4 is empty.
 */
package com.zalvolia.app.ui;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewNewsAdapter;
import com.zalvolia.app.bean.News;
import com.zalvolia.app.bean.NewsList;
import com.zalvolia.app.bean.Notice;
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

public class PolicyDynamic extends BaseActivity{
	/**
	 * Width in pixels of the album_box drawable; it is used with offset to place and slide the tab
	 * cursor.
	 */
	private float bmpW;
	private float offset = 0;
	/**
	 * Index of the page the cursor sits under, which is where the next slide animation starts.
	 */
	private int currIndex = 0;
	private ViewPager viewPager;
	private ImageView imageView;
	private List<View> views;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private TextView txtNews;
	private TextView txtTeam;
	private TextView txtMedia;
	private TextView txtOther;
	private ImageView imBack;
	
	/**
	 * Counts loads the handler has handled successfully.
	 */
	private int listviewStatusCode = 0; 
	private ListViewNewsAdapter lvNewsAdapter;//新闻列表适配器
	private List<News> lvNewsData = new ArrayList<News>();//新闻列表数据
	private int lvNewsSumData;//新闻列表数据总数
	private View lvNews_footer;//底部视图(没数据、加载更多、滑到底自动加载)
	private TextView lvNews_foot_more;//底部视图显示文本
	private ProgressBar lvNews_foot_progress;//底部视图转圈
	private PullToRefreshListView lvNews;//滑动控件
	private Handler lvNewsHandler;//异步加载的数据进行转发给界面的Handler
	/**
	 * begin and end form the item window requested from getNewsList, 1 to 20 at first. They move
	 * by pageSize on load-more and are reset by a refresh or a page change.
	 */
	private int begin=1;
	private int end = 20;
	private int pageSize = 20;
    /**
     * List type code of the page now shown; background loads compare against it before posting
     * their result.
     */
    private int curNewsCatalog = 1;
    
    private TextView txtHeadTitle;
    /**
     * Type codes passed through to getNewsList, one per page in page order.
     */
    public static final int POLICY_NOTICE = 129; 
    public static final int TRANS_PROCESS = 130; 
    public static final int MANANGE_RULE = 131; 
    public static final int SCORE_RULE = 132; 
    private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policydynamic);
		appContext = (AppContext)getApplication();
		InitImageView();
		InitTextView();
		InitViewPager();
		// The page listener is attached after setCurrentItem(0), so page 0 never gets a selection
		// callback and has to be loaded here.
		initFrameListView(view1,POLICY_NOTICE);
	}
	/**
	 * 初始化VIEWPAGER
	 */
	private void InitViewPager() {
		viewPager=(ViewPager) findViewById(R.id.vPager);
		views=new ArrayList<View>();
		LayoutInflater inflater=getLayoutInflater();
		// Pages are inflated without a parent; MyViewPagerAdapter attaches them when the pager
		// asks for them.
		view1 = inflater.inflate(R.layout.newsdynamic, null);
		view2 = inflater.inflate(R.layout.news_team_dynamic, null);
		view3 = inflater.inflate(R.layout.news_media_dynamic, null);
		view4 = inflater.inflate(R.layout.policy_score_rule, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		imBack = (ImageView)this.findViewById(R.id.mine_back);
		imBack.setOnClickListener(UIHelper.finish(this));
	}
	/**
	 * 初始化列表并加载数据
	 * @param view
	 */
	private void initFrameListView(View view,final int newsType){
		
		// A load started for another page is dropped when it ends.
		curNewsCatalog = newsType;
		//初始化listview
		initNewsListView(view,newsType);
		
		//加载listview数据
		initFrameListViewData(newsType);
	}
	/**
	 * 初始化LISTVIEW 新闻数据适配器
	 */
	private void initNewsListView(View view,final int newsType){
		// Each page's list keeps its own data, so the page left behind is not emptied under its adapter.
		lvNewsData = new ArrayList<News>();
		lvNewsAdapter = new ListViewNewsAdapter(this, lvNewsData, R.layout.review_action_list_item);
		// These fields are shared by all pages, so the previous list's footer is removed before a
		// new one is made; otherwise the old list would keep a stale footer.
		if(lvNews != null) lvNews.removeFooterView(lvNews_footer);
		lvNews_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvNews_foot_more = (TextView) lvNews_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvNews_footer.findViewById(R.id.listview_foot_progress);
		lvNews = (PullToRefreshListView) view.findViewById(R.id.frame_listview_newsdynamic);
		lvNews.addFooterView(lvNews_footer);//添加底部视图  必须在setAdapter前
		lvNews.setAdapter(lvNewsAdapter);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 点击下拉项出现详情
				// 判断是否是TextView
				if (position == 0 || view == lvNews_footer) return;
				
				News news = null;
				// A row may itself be the TextView that holds the tag, or a layout whose title
				// view holds it.
				if(view instanceof TextView){
					news = (News)view.getTag();
				}else{
					TextView tv = (TextView) view.findViewById(R.id.news_listitem_title);
					news = (News)tv.getTag();
				}
				if(news == null) return;
				
				//跳转到新闻详情
				UIHelper.showNewsDetail(view.getContext(), news.getId(),news.getTitle(),news.getSource());
			}
		});
		lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvNews.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvNewsData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The list counts as scrolled to the end when the footer is the last visible
					// row. Any exception from the position lookup counts as not at the end.
					if(view.getPositionForView(lvNews_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// The tag holds the load state set by the handler; StringUtils.toInt turns it into
				// an int before it is compared.
				int lvDataState = StringUtils.toInt(lvNews.getTag());
				// 状态1：还有更多数据
				if(scrollEnd && lvDataState == 1)
				{
					// 状态2：加载中
					lvNews.setTag(2);
					lvNews_foot_more.setText(R.string.load_ing);
					// With pageSize 20, the window 1..20 moves to 21..40 for the next request.
					begin += pageSize;
					end+=pageSize;
					// 动作3：滚动加载更多
					loadlvNewsData(curNewsCatalog,begin,end, lvNewsHandler, 3,newsType);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 动作2：下拉刷新，从第一页重新加载
				begin = 1;
				end = pageSize;
				loadlvNewsData(curNewsCatalog,begin,end, lvNewsHandler, 2, newsType);
			}
		});
	}
	/**
	 * 在后台线程加载新闻列表数据，并发送给handler
	 * @param catalog
	 * @param begin
	 * @param end
	 * @param handler
	 * @param action
	 * @param newsType 
	 */
	private void loadlvNewsData(final int catalog,final int begin,final int end,final Handler handler,final int action, final int newsType){
		
		// The fetch runs off the UI thread. The Message carries the item count in what (or -1 on
		// failure), the NewsList or the exception in obj, the action in arg1 and the data kind 1
		// in arg2.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// A pull refresh (2) and a load-more (3) pass true to getNewsList, while the first
				// load (1) passes false.
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					NewsList list = appContext.getNewsList(begin, end, isRefresh,newsType);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action为更新数据还是加载更多
				msg.arg2 = 1;
				if (curNewsCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 获取listview的初始化Handler
	 * 
	 * @param lv
	 * @param adapter
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize) {
		// The Handler is created on the UI thread in initFrameListViewData, so handleMessage runs
		// there and may touch views.
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {//列表有数据
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					listviewStatusCode++;
					// A page shorter than pageSize sets state 3 and a full page sets state 1,
					// which lets the next scroll load more; for example, 12 items with pageSize 20
					// gives state 3. A count above pageSize leaves the tag unchanged.
					if(msg.what < pageSize){
						// 状态3：数据已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText("");
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText("");
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText("");
					more.setText(R.string.load_error);
					// A failed load-more moves the window back, so the next scroll asks for the same page.
					if(msg.arg1 == 3){
						begin -= pageSize;
						end -= pageSize;
					}
					((AppException)msg.obj).makeToast(PolicyDynamic.this);
				}
				// This check runs after either branch, so an empty adapter overrides the state set
				// above with 4, even after an error.
				if(adapter.getCount()==0){
					// 状态4：无数据
					lv.setTag(4);
					more.setText("");
					more.setText(R.string.load_empty);
				}
				// The footer spinner is hidden after every result, whether it succeeded or failed.
				progress.setVisibility(ProgressBar.GONE);
				// Only a pull refresh (2) and action 4 close the refresh header and jump to the
				// top. The refresh stamp appends the current time in the locale's format.
				if(msg.arg1==2){//下拉刷新
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1==4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	/**
	 * handler 处理数据
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 * @return
	 */
	private Notice handleLvData(int what, Object obj, int objtype,int actiontype) {
		// newdata counts, on a pull refresh, how many received items are new to the list; the
		// toast reports that number.
		int newdata = 0;
		Notice notice = null;
		// Actions 1, 2 and 4 replace the list with the received page, while action 3 appends to
		// it. Data kind 1 is the only kind handled.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			switch (objtype) {
			case 1:
				NewsList list1 = (NewsList) obj;
				notice = list1.getNotice();
				lvNewsSumData = what;
				if(actiontype == 2){
					// On a refresh, each received item whose id is not already in the list counts
					// as new. For example, listed ids 1,2,3 and received ids 4,1,2 give one new
					// item. If the list is empty, the whole page counts.
					if(lvNewsData.size() > 0){
						for(News news1 : list1.getNewslist()){
							boolean b = false;
							for(News news2 : lvNewsData){
								if(news1.getId() == news2.getId()){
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
				// The list is replaced rather than merged, so it and lvNewsSumData both reflect
				// the received page.
				lvNewsData.clear();// 先清除原有数据
				lvNewsData.addAll(list1.getNewslist());
				break;
			default:
				break;
			}
			if(actiontype == 2){
				if(newdata > 0){
					// The toast plays a sound only if the app's sound setting is on; when nothing
					// is new, a silent toast says so.
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
				}else{
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				NewsList list1 = (NewsList) obj;
				notice = list1.getNotice();
				// On load-more, the received count is added to the running total.
				lvNewsSumData += what;
				// Only items whose id is not already listed are appended, which keeps ids unique.
				// For example, with 1..20 listed and 20..39 received, only 21..39 are added.
				if (lvNewsData.size() > 0) {
					for (News news1 : list1.getNewslist()) {
						boolean b = false;
						for (News news2 : lvNewsData) {
							if (news1.getId() == news2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)lvNewsData.add(news1);// 当item中有ID重复的时候，要去除重复
					}
				} else {
					lvNewsData.addAll(list1.getNewslist());
				}
				break;
			}
		default:
			break;
		}
		return notice;
	}
	
	/**
	 * 初始化listview控件，及相关数据
	 * @param newsType
	 */
	private void initFrameListViewData(int newsType){
		// A fresh handler is bound to the list, adapter and footer views just created for this
		// page, so results reach the current page's widgets.
		lvNewsHandler = this.getLvHandler(lvNews, lvNewsAdapter,
				lvNews_foot_more, lvNews_foot_progress, pageSize);
		// initNewsListView has just made a new, empty list, so this branch always runs and starts
		// action 1 with the current window.
		lvNewsData.clear();//先清除原有数据
		if(lvNewsData.isEmpty()) {
			loadlvNewsData(curNewsCatalog,begin,end, lvNewsHandler, 1,newsType);
		}
	}
	/**
	 * 初始化TEXTVIEW
	 */
	private void InitTextView() {
		txtNews = (TextView) findViewById(R.id.text1);
		txtTeam = (TextView) findViewById(R.id.text2);
		txtMedia = (TextView) findViewById(R.id.text3);
		txtOther = (TextView) findViewById(R.id.text4);
		
		// Each tab title only switches the pager to its index; loading is left to onPageSelected.
		txtNews.setOnClickListener(new MyOnClickListener(0));
		txtTeam.setOnClickListener(new MyOnClickListener(1));
		txtMedia.setOnClickListener(new MyOnClickListener(2));
		txtOther.setOnClickListener(new MyOnClickListener(3));
	}
	/**
	 * 点击标题切换页卡
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
	           index = i;
			 }
		public void onClick(View v) {
		    viewPager.setCurrentItem(index);
		  }
	};
	/**
	 * 初始化图片 IMAGEVIEW
	 */
	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);		
		// The drawable is decoded only to read its width.
		bmpW = (BitmapFactory.decodeResource(getResources(), R.drawable.album_box)).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sets the cursor's starting x as a quarter of the screen width minus the image width,
		// divided by 2.9. For example, a 1080 px screen and a 100 px image give (270-100)/2.9,
		// about 58.6 px.
		offset = (float) (((dm.widthPixels/4.0f)-bmpW)/2.9);
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}
	/**
	 * ViewPager适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		private List<View> mListViews;
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The pages stay in the list, so destroying an item only detaches its view, and
			// instantiating reattaches the same view.
			container.removeView(mListViews.get(position));
		}
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		@Override
		public int getCount() {
			return mListViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0==arg1;
		}
	}
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance the cursor moves per page, computed from offset and bmpW when the listener is
		 * created; InitImageView must have set both first. With offset 58.6 and bmpW 100, this is
		 * about 275.9.
		 */
		float one = offset * 3 + bmpW;// 页卡1 -> 页卡2 偏移量
		float two = one * 3;
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Every page change highlights its tab, resets the window to the first 20 items and
			// rebuilds the list for that page.
			switch (arg0) {
			case 0:
				txtNews.setTextSize(16.0f);
				txtTeam.setTextSize(14.0f);
				txtMedia.setTextSize(14.0f);
				txtOther.setTextSize(14.0f);
				txtNews.setTextColor(Color.RED);
				txtTeam.setTextColor(Color.WHITE);
				txtMedia.setTextColor(Color.WHITE);
				txtOther.setTextColor(Color.WHITE);
				begin = 1;
				end = 20;
				initFrameListView(view1,POLICY_NOTICE);
				break;
			case 1:
				txtNews.setTextSize(14.0f);
				txtTeam.setTextSize(16.0f);
				txtMedia.setTextSize(14.0f);
				txtOther.setTextSize(14.0f);
				txtNews.setTextColor(Color.WHITE);
				txtTeam.setTextColor(Color.RED);
				txtMedia.setTextColor(Color.WHITE);
				txtOther.setTextColor(Color.WHITE);
				begin = 1;
				end = 20;
				initFrameListView(view2,TRANS_PROCESS);
				break;
			case 2:
				txtNews.setTextSize(14.0f);
				txtTeam.setTextSize(14.0f);
				txtMedia.setTextSize(16.0f);
				txtOther.setTextSize(14.0f);
				txtNews.setTextColor(Color.WHITE);
				txtTeam.setTextColor(Color.WHITE);
				txtMedia.setTextColor(Color.RED);
				txtOther.setTextColor(Color.WHITE);
				begin = 1;
				end = 20;
				initFrameListView(view3,MANANGE_RULE);
				break;
			case 3:
				txtNews.setTextSize(14.0f);
				txtTeam.setTextSize(14.0f);
				txtMedia.setTextSize(14.0f);
				txtOther.setTextSize(16.0f);
				txtNews.setTextColor(Color.WHITE);
				txtTeam.setTextColor(Color.WHITE);
				txtMedia.setTextColor(Color.WHITE);
				txtOther.setTextColor(Color.RED);
				begin = 1;
				end = 20;
				initFrameListView(view4,SCORE_RULE);
				break;
			}
			
			// The cursor slides from the old page's slot to the new one; for example, going from
			// page 0 to page 2 moves it from 0 to 2*one. currIndex is updated right after, so the
			// next slide starts from here.
			Animation animation = new TranslateAnimation(one*currIndex, one*arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
	}
}
