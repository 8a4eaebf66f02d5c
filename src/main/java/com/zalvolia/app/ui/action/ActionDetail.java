/*
 * Shows the details of one volunteer activity loaded from the server, lets a logged-in user join
 * it through a team picked in a popup, and lets the user submit a rating for it. Each server call
 * runs on a new Thread and sends a Message to a Handler created on the UI thread; what equal to 1
 * means a usable result, and only then are views changed. The loaded action feeds both the join
 * check and the join request. The rating rule list backs the spinner and the chosen score. Joining
 * runs in a fixed order: showPopupWindow, then getMyTeamListThread, then a team click, then
 * joinActionThread.
 */
package com.zalvolia.app.ui.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewMyTeamsAdapter;
import com.zalvolia.app.adapter.ListViewPlaceAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ActionDetail 页面是显示活动信息的详情信息
 *
 */
public class ActionDetail extends BaseActivity {
	private AppContext appContext;//全局Context，我们用它来保存有关应用程序的一些资料
	private int actionId;//活动ID 
	private ActionTest action;//活动对象
	private List<MyTeams> myTeamList;//我加入的团队列表
	private ImageView imgVisit;//活动参与关注机会的ImageView
	private ImageView imBack;//返回当前的ImageView
	private TextView txtTeamTitle,//团队名称
					txtActionType,//活动类型
					txtLocationCity,//活动地点城市
					txtLocationTitle,//活动的地点名称
					txtStartTime,//活动的开始时间
					txtEndTime,//活动的结束时间
					txtContactTitle,//活动的联系人
					txtContactTel,//活动的联系人电话
					txtContactEmail,//活动的联系人邮箱
					txtActivityName,//活动名称
					txtJoinTeamForOK,//可参与活动学校
					txtJoinPersonForOk,//可参与活动学生范围
					txtContent,//活动内容简介
					txtVoluteemCondions,//志愿活动参与条件
					txtServiceObject,//活动服务对象
					txtServiceTime,//活动服务时间
					txtIsReview;//活动是否需要申请故
	private ImageView imgDetailOrReview;//活动详情或审核的头部图像
	private LinearLayout activtMembLayout;//活动人员点击布局
	private String type = null;
	private String typeCode = null;
	private String teamId;//团队标识
	private ListView list;//弹出框显示团队信息的ListView
    private View popupView;//解析弹出框布局Layout
    private PopupWindow popupWindow;//弹出框布局Layout的对应的视窗口
    private ListViewPlaceAdapter adapter;//评分下拉列表的适配器
    private LinearLayout actionMarkLayout;
	private Spinner actionMarkSpinner;//活动评分的下拉列表
	private Button markSubmitButton;//提交活动评分按钮
	/**
	 * Holds the value of the last selected spinner entry; it stays null until the spinner reports
	 * a selection.
	 */
	private String markInteger;//选中的评分分值
	private int auditCode;//活动审核code码
	/**
	 * Filled by getActIntegerRuleThread; the spinner's selection listener reads entries from it by
	 * position.
	 */
	private List<Entity> result=null;//活动评分实体
	private Handler mHandler;//Handler
	/**
	 * Replaced in showPopupWindow by the resources' metrics. Its widthPixels then picks the popup
	 * size in the team-list handler.
	 */
	private DisplayMetrics dm = new DisplayMetrics();//获取手机屏幕宽和高，在showPopupUpwindow（）方法中
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_detail);
		// The fallback id and the audit code of 0 apply when the starting Intent carries no such
		// extras.
		actionId = getIntent().getIntExtra("id", 361);//获取活动的ID值，若没获取到则设一默认值
		type = getIntent().getStringExtra("type");
		auditCode = getIntent().getIntExtra("auditCode", 0);//获取活动的审核code码，若没获取到则设一默认值
		initView();
		
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		/** 如果未获取到type值，则设定一个test值 */
		if(type==null){
			// Both type and typeCode get the placeholder "test" so the later string comparisons
			// have a non-null value; "test" matches neither "A4" nor "myAction".
			type="test";
		}
		/** 如果未获取到typeCode值，则设定一个test值 */
		typeCode = getIntent().getStringExtra("typeCode");
		if (typeCode==null) {
			typeCode = "test";
		}
		/** 初始化各组件 */
		imgVisit = ((ImageView) findViewById(R.id.action_detail_visit));
		imBack = ((ImageView) findViewById(R.id.head_ic_back));
		imgDetailOrReview = ((ImageView) findViewById(R.id.action_detail_reivew_title));
		txtTeamTitle = ((TextView) findViewById(R.id.txt_team_title));
		txtActionType = ((TextView) findViewById(R.id.txt_action_type));
		txtLocationCity = ((TextView) findViewById(R.id.txt_action_detail_location_title));
		txtLocationTitle = ((TextView) findViewById(R.id.txt_action_detail_location_point));
		txtStartTime = ((TextView) findViewById(R.id.txt_action_detail_start_time));
		txtEndTime = ((TextView) findViewById(R.id.txt_action_detail_end_time));
		txtContactTitle = ((TextView) findViewById(R.id.txt_action_contacts_name));
		txtContactTel = ((TextView) findViewById(R.id.txt_action_contacts_tel));
		txtContactEmail = ((TextView) findViewById(R.id.txt_action_contacts_email));
		txtActivityName = ((TextView) findViewById(R.id.txt_activity_title));
		txtServiceObject = ((TextView) findViewById(R.id.txt_service_objects));
		txtServiceTime = ((TextView) findViewById(R.id.txt_action_service_time));
		txtIsReview = ((TextView) findViewById(R.id.txt_action_if_review));
		txtJoinTeamForOK = ((TextView) findViewById(R.id.txt_action_join_team_ok));
		txtJoinPersonForOk = ((TextView) findViewById(R.id.txt_action_join_person));
		txtContent = ((TextView) findViewById(R.id.txt_action_content));
		txtVoluteemCondions = ((TextView) findViewById(R.id.txt_action_voluteem_condions));
		actionMarkSpinner = (Spinner) findViewById(R.id.action_mark);
		actionMarkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps one-to-one onto the rule list given to the adapter, so the stored
				// score is that rule's value as text.
				markInteger = result.get(position).getVal().toString();//选定评分后，把它赋值给markInteger
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		markSubmitButton = (Button)findViewById(R.id.mark_submit);
		markSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends whatever score was last selected. The user id comes from appContext, which
				// is assigned further down in initView, before any click can happen.
				actMarkThread(String.valueOf(actionId),String.valueOf(appContext.getLoginUid()),markInteger);
			}
		});
		/** 评分布局 */
		actionMarkLayout = ((LinearLayout)findViewById(R.id.action_mark_layout));
		/** 活动参与者布局 */
		activtMembLayout = (LinearLayout)findViewById(R.id.active_member);
		activtMembLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到活动的参与者界面
				Intent intent = new Intent(ActionDetail.this,ActiveMember.class);
				intent.putExtra("actionid", String.valueOf(actionId));
				startActivity(intent);
			}
		});
		/** 判断是查看活动还是查看审核 */
		if ("A4".equals(type)) {
			imgVisit.setVisibility(View.GONE);
			if (auditCode == 1000) {
				imgDetailOrReview.setImageResource(R.drawable.review_success);
			}else {
				imgDetailOrReview.setImageResource(R.drawable.review_error);
			}
		}else {
			imgVisit.setVisibility(View.VISIBLE);
		}
		
		//判断是否为"查看评分"进入查看评分的信息
		if (typeCode.equals("myAction".trim())) {
			imgVisit.setVisibility(View.GONE);
			actionMarkLayout.setVisibility(View.VISIBLE);
			markSubmitButton.setVisibility(View.VISIBLE);
		}else if (!"A4".equals(type)) {
			imgVisit.setVisibility(View.VISIBLE);
		}
		
		// Must be set before initData, because the detail thread calls appContext.getActionById.
		appContext = (AppContext) getApplication();
		/** 返回页面 */
		imBack.setOnClickListener(UIHelper.finish(this));
		try {
			initData();
		} catch (AppException e1) {
			e1.printStackTrace();
		}
		/** 参与活动 */
		imgVisit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// A login uid of 0 is treated as not logged in.
					boolean notLoggedIn = appContext.getLoginUid()==0;
					if(notLoggedIn){
						 UIHelper.showLoginDialog(arg0.getContext());
					}else{//已登陆
						//判断活动是否已满,若实际参与人数只型剩余人数的时候：申请该活动
						if (Integer.parseInt(action.getJoinnumbers())<action.getPersonlimit()) {//活动未满
							//传递一个View给弹出框，以便确定它的坐标位置
							showPopupWindow(arg0);
						}else {
							UIHelper.ToastMessage(arg0.getContext(), "此活动人数已满,无法加入");
						}
					}
				} catch (Exception e) {
					UIHelper.ToastMessage(arg0.getContext(), R.string.load_error);
				}
					
				
			}
		});
		// Loads the rating rules at the same time as the details; the spinner stays empty until
		// they arrive.
		getActIntegerRuleThread(String.valueOf(actionId));
	}
    /**
     * Builds the popup content and then hands off to getMyTeamListThread, which creates and shows
     * the PopupWindow only once the team list has arrived. The parent view is not used for
     * positioning.
     */
    @SuppressWarnings("deprecation")
	public void showPopupWindow(View parent) throws IOException, AppException {
		// 一个自定义的布局，作为显示的内容
    	popupView =((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
    	.inflate(R.layout.join_activity_listitem_popup, null);
    	list = (ListView) popupView.findViewById(R.id.lv_dialog);//弹窗内的listview
    	// Starts with an empty list so the field is non-null while the fetch runs; the worker
    	// thread then replaces it with the server's list.
    	myTeamList = new ArrayList<>();//若不存在团队，则默认生成一个空对象
    	dm = this.getResources().getDisplayMetrics();
		getMyTeamListThread();
	}
	
    /**
	 * 初始化数据
	 * 
	 * @throws AppException
	 */
	private void initData() throws AppException {
		getActionDetailById();//请求服务器获取数据
	}
	/**
	 * 通过活动id,查询活动对象
	 */
	private void getActionDetailById() {
		// Declared locally, which shadows the field of the same name. Because it is created here
		// on the UI thread, handleMessage runs there and may touch the views.
		Handler mHandler = new Handler() {
			@Override  
			public void handleMessage(Message msg) {  
			    // Only a loaded action with a non-zero id fills the views; what 0 leaves them as
			    // laid out.
			    if(msg.what == 1) {
			    	action = (ActionTest)msg.obj;
					/** 设置各项信息 */
					txtTeamTitle.setText(action.getOrgname()!=null?action.getOrgname():"");
					txtActionType.setText(action.getType()!=null?action.getType():"");
					txtLocationCity.setText(action.getArea()!=null?action.getArea():"");
					txtLocationTitle.setText(action.getAddress()!=null?action.getAddress():"");
					txtStartTime.setText(action.getStarttime()!=null?action.getStarttime():"");
					txtEndTime.setText(action.getEndtime()!=null?action.getEndtime():"");
					txtContactTitle.setText(action.getLinkman()!=null?action.getLinkman():"");
					txtContactEmail.setText(action.getEmail()!=null?action.getEmail():"");
					txtContactTel.setText(action.getPhone()!=null?action.getPhone():"");
					txtActivityName.setText(action.getName()!=null?action.getName():"");
					txtJoinPersonForOk.setText(action.getInnerprompt()!=null?action.getInnerprompt():"");
					txtVoluteemCondions.setText(action.getCondition()!=null?action.getCondition():"");
					txtContent.setText(action.getContent()!=null?action.getContent():"");
					txtServiceObject.setText(action.getServiceobj()!=null?action.getServiceobj():"");
					// The service time text is built from the activity's daily start time, end
					// time and week field, not from the start and end dates shown above.
					txtServiceTime.setText(StringUtils.getServiceTimeByTimeWithWeek(action.getActstarttime(), action.getActendtime(), action.getWeek()));
					txtJoinTeamForOK.setText(action.getOrgnames()!=null?action.getOrgnames():"");
					// An isapp value of "0" means applications are reviewed; any other value shows
					// that no review is needed.
					if (action.getIsapp().trim().equals("0")) {
						txtIsReview.setText("需要审核");
					}else {
						txtIsReview.setText("不需要审核");
					}
			    }
			    
			    super.handleMessage(msg);
			}			
		};
		new Thread(){
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Assigned directly to the field from the worker thread, so the join check can
					// see it even before the handler runs.
					action = appContext.getActionById(actionId, false);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if(action!=null&&action.getId()!=0){
					msg.what = 1;
					msg.obj = action;
				}else{
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 加入活动
	 */
	private void joinActionThread() {
		Handler mHandler = new Handler() {
			@Override  
			public void handleMessage(Message msg) {  
				if(msg.what == 1){
					String result = (String) msg.obj;
					// The toast text is the reply's message field, for example ok from
					// {"isError":"false","message":"ok"}.
					try {
						UIHelper.ToastMessage(ActionDetail.this, new JSONObject(result).optString("message"));
					} catch (JSONException e) {
						AppException.json(e).makeToast(ActionDetail.this);
					}
				}
			    
			    super.handleMessage(msg);
			}			
		};
		new Thread(){
			public void run() {
				super.run();
				Message msg = new Message();
				String result = null;
				try {
					// An empty isapp is sent as 1; otherwise it is parsed as an integer. The team
					// id is the one chosen in the popup, and the organisation ids come from the
					// loaded action.
					result = appContext.visitAction(actionId, appContext.getLoginUid(), teamId, "".equals(action.getIsapp()) ? 1 :Integer.parseInt(action.getIsapp()),action.getJoinorgids());
				} catch (AppException e) {
					e.printStackTrace();
				}
				// A null reply, for example after an AppException, sends what 0, and the handler
				// then shows nothing.
				if(result!=null){
					msg.what = 1;
					msg.obj = result;
				}else{
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
		
	}
	/**
	 *获取当前用户的团队列表信息
	 */
	private void getMyTeamListThread() {

		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ListViewMyTeamsAdapter atAdapter = new ListViewMyTeamsAdapter(appContext,myTeamList);
					list.setAdapter(atAdapter);
					// The popup size depends on screen width. For example, a 720-pixel-wide screen
					// gets 400 by 550, and 800 or more gets 550 by 800.
					if (dm.widthPixels<800) {
						popupWindow = new PopupWindow(popupView, 400, 550);//设置宽和高
					}else if (dm.widthPixels>=800) {
						popupWindow = new PopupWindow(popupView, 550, 800);//设置宽和高
					}
					 //设置popupWindow相应属性
			        popupWindow.setFocusable(true);//设置是否获取焦点
			        popupWindow.setOutsideTouchable(true);//设置触摸是否从外部开始。设置为true,单击Outside时可以隐藏popupWindow
			        // A background drawable is set together with outside-touchable so that touches
			        // outside the popup dismiss it.
			        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景
			        @SuppressWarnings("unused")
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			      //设置弹出窗口的位置
			        popupWindow.showAsDropDown(imgVisit,90,30);
			        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {//添加某项的点击事件
							//关闭弹窗口
							popupWindow.dismiss();
							// Clearing the field drops the dismissed window; a later click builds
							// a new one.
							popupWindow = null;
							// The clicked row's position indexes the same list given to the
							// adapter, so the team id matches the row shown.
							teamId = myTeamList.get(arg2).getId();
							joinActionThread();
						}
					});
				} else {
					// Reached when the fetch failed or the user belongs to no team, because both
					// cases send what 0.
					UIHelper.ToastMessage(ActionDetail.this, "您没有加入任何团队，不能参加活动");
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					myTeamList = appContext.getMyTeamList(appContext.getLoginUid());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				}
				// A null list after a failed fetch and an empty list are handled alike.
				if (myTeamList!=null && myTeamList.size()>0) {
					msg.what = 1;
					msg.obj = myTeamList;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}

		}.start();

	
	}
	private void getActIntegerRuleThread(final String actId){
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if (msg.what==1) {
					// Overwrites the field with the same list the worker already stored, then
					// binds it to the spinner with the spinner_item row layout.
					result = (List<Entity>)msg.obj;
					adapter = new ListViewPlaceAdapter(ActionDetail.this, result, R.layout.spinner_item);
					//绑定Adapter
					actionMarkSpinner.setAdapter(adapter);
				}
				super.handleMessage(msg);
			}
		};
		new Thread(){
			public void run(){
				super.run();
				Message msg = new Message();
				try {
					// Written from the worker thread; if the call throws, result keeps its
					// previous value, which starts as null.
					result = ApiClient.getActIntegerRule(actId);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (result!=null) {//获取结果
					msg.what=1;
					msg.obj=result;
				}else {
					msg.what=0; //未有结果
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void actMarkThread(final String actId,final String userId,final String integral){
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if (msg.what==1) {
					Entity result = (Entity)msg.obj;
					// Only this exact success text closes the page. Any other server message is
					// shown as a toast, and the page stays open so the user can choose again.
					if (result.getMessage().toString().equals("评价成功!")) {
						ToastUtil.show(appContext, "评价成功！");
						finish();
					}else{
						ToastUtil.show(appContext, result.getMessage().toString());
					}
				
				}
				super.handleMessage(msg);
			}
		};
		new Thread(){
			public void run(){
				super.run();
				Message msg = new Message();
				Entity result = null;
				try {
					result = ApiClient.actMark(actId, userId, integral);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (result!=null) {//获取结果
					msg.what=1;
					msg.obj=result;
				}else {
					// With no reply the handler does nothing, so the user sees no feedback for a
					// failed submission.
					msg.what=0; //未有结果
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
