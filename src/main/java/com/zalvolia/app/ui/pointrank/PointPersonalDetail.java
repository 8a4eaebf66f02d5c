/*
 * Shows one user's profile, opened from the point-rank list with the user id passed as the "id"
 * extra. onCreate binds the views first, then starts two background fetches that run at the same
 * time. Each fetch runs its network call on a plain Thread and posts a Message to a Handler built
 * on the UI thread, and only that Handler writes to the views. The newer endpoint fills address,
 * phone and email, while the older one fills head picture, gender, name, area, join time, applied
 * project and team, service hours and rank. The two results can arrive in either order because
 * they write to different views.
 */
package com.zalvolia.app.ui.pointrank;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

public class PointPersonalDetail extends BaseActivity {
	private UserInfo user;
	private UserInfo userOld;
	private String isPushMsg;
	private int userId;
	private String type = "";
	private int auditCode;
	private ActionTest action;
	// 组件库
	private ImageView imBack;
	private ImageButton imgFaviorite;

	private ImageView imgUserHeadPic;
	private ImageView imgUserGenderPic;
	private TextView txtName;
	private TextView txtSex;
	private TextView txtLocation;
	private TextView txtProfessionTech;
	private TextView txtAddress;
	private TextView txtPhone;
	private TextView txtEmail;
	private TextView txtCreateTime;
	private TextView txtServerTime;

	private TextView txtApplyActivity;
	private TextView txtApplyTeam;
	private TextView txtRank;

	private LinearLayout review_layout;
	private LinearLayout user_location_layout;// 所在区域
	private LinearLayout usersex_layout;// 性别
	private LinearLayout applyActivityLinearLayout;
	private LinearLayout applyTeamLinearLayout;
	private String reviewJoinTeamStatus;
	private String reviewActionResult;
	private String reviewTeamResult;
	// 审核意见和结果
	private LinearLayout reviewTeamAndActionLayout;
	private ImageView imReviewUser;
	private ImageView imReviewAction;
	private EditText aSuggest;
	private RadioButton rdoAgreeYes;
	private RadioButton rdoUnAgreeNo;
	// 执行指数和浏览量

	private ImageView imgVisit;
	private String visitResult;
	// 审核状态
	private String reviewStatus = "2";
	// 显示审核状态的布局
	private LinearLayout reviewed_applyidea_Layout;
	private TextView txtReviewedApplyIdea;

	private LinearLayout reviewed_status_result_Layout;
	private TextView txtReviewedStatus;

	// 软键盘
	private InputMethodManager imm;
	private AppContext appContext;
	private Handler mHandler;
	private String resultStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id comes from the extra put by PointRankPersonalFragment; getIntExtra returns the
		// fixed default only when that extra is absent.
		userId = getIntent().getIntExtra("id", 361);
		// initView must run before both fetches, because their Handlers write into the views it
		// looks up.
		initView();
		getUserInfo();
		// Both requests run concurrently with no ordering, which is fine because each fills its
		// own set of views.
		getUserInfoOld();// 以前的旧接口
	}

	private void initView() {
		// The layout must be set before any findViewById call, otherwise every lookup below
		// returns null.
		setContentView(R.layout.userinfo_detail);

		// 获取头像，性别图标，姓名，性别，真实姓名居住地址，专长，现住址，联系电话，电子邮件，加入时间，服务时长
		imBack = (ImageView) findViewById(R.id.head_ic_back);// 头部返回

		imReviewUser = (ImageView) findViewById(R.id.team_join_review_submit);
		imReviewAction = (ImageView) findViewById(R.id.action_join_review_submit);

		aSuggest = (EditText) findViewById(R.id.review_actionandteam_applyidea);

		imgVisit = (ImageView) findViewById(R.id.action_detail_visit);
		imgUserHeadPic = (ImageView) findViewById(R.id.user_detail_head_pic);
		imgUserGenderPic = (ImageView) findViewById(R.id.user_detail_gender_pic);

		rdoAgreeYes = (RadioButton) findViewById(R.id.review_rdoprojecttype_yes);
		rdoUnAgreeNo = (RadioButton) findViewById(R.id.review_rdoprojecttype_no);
		// 审核参数状态布局
		reviewTeamAndActionLayout = (LinearLayout) findViewById(R.id.team_and_action_review_layout);

		txtProfessionTech = (TextView) findViewById(R.id.txt_user_profession_tech);

		txtApplyActivity = (TextView) findViewById(R.id.txt_user_apply_activity);
		txtApplyTeam = (TextView) findViewById(R.id.txt_user_apply_team);
		txtRank = (TextView) findViewById(R.id.txt_user_servicetime_rank);

		usersex_layout = (LinearLayout) findViewById(R.id.usersex_layout);
		applyActivityLinearLayout = (LinearLayout) findViewById(R.id.user_apply_activity_layout);
		applyTeamLinearLayout = (LinearLayout) findViewById(R.id.user_apply_team_layout);
		// 审核状态布局
		review_layout = (LinearLayout) findViewById(R.id.reviewing_layout);

		reviewed_applyidea_Layout = (LinearLayout) findViewById(R.id.reviewed_applyidea_layout);
		reviewed_status_result_Layout = (LinearLayout) findViewById(R.id.reviewed_reslut_layout);

		txtReviewedApplyIdea = (TextView) findViewById(R.id.reviewed_applyidea);
		txtReviewedStatus = (TextView) findViewById(R.id.txt_reviewed_status_result);

		user_location_layout = (LinearLayout) findViewById(R.id.user_location_layout);
		txtName = (TextView) findViewById(R.id.txt_user_name);
		txtSex = (TextView) findViewById(R.id.txt_user_sex);
		txtLocation = (TextView) findViewById(R.id.txt_user_location);
		txtAddress = (TextView) findViewById(R.id.txt_user_full_address);
		txtPhone = (TextView) findViewById(R.id.txt_user_detail_phone);
		txtEmail = (TextView) findViewById(R.id.txt_user_email);
		txtCreateTime = (TextView) findViewById(R.id.txt_user_createtime);
		txtServerTime = (TextView) findViewById(R.id.txt_user_servicetime);
		imgFaviorite = (ImageButton) findViewById(R.id.imbtn_head_favorite);
		appContext = (AppContext) getApplication();
		// 设置返回监听
		imBack.setOnClickListener(UIHelper.finish(this));
		// 查看个人信息时，不能添加为收藏
		imgFaviorite.setVisibility(View.GONE);

		imgVisit.setVisibility(View.GONE);// 隐藏执行指数和浏览量

	}

	// 旧接口
	private void getUserInfoOld() {
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views that the worker thread must not.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// what 1 means the worker got a user; for what 0 the views keep their layout
				// defaults and nothing is reported.
				if (msg.what == 1) {
					userOld = (UserInfo) msg.obj;
					String headPic = userOld.getHeadpic();
					// A picture is loaded only for a non-null, non-empty URL; otherwise the
					// layout's default image stays.
					if (headPic != null && !headPic.isEmpty()) {
						// 加载图片
						UIHelper.showLoadImage(imgUserHeadPic, headPic,
								"加载头像异常");
					}
					// 性别
					if (userOld.getGender() == 0) {
						txtSex.setText("男");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_man);
					} else {
						txtSex.setText("女");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_woman);
					}
					// 用户名
					txtName.setText(userOld.getUsername() != null ? userOld
							.getUsername() : "");
					// 所在区域
					txtLocation.setText(userOld.getAreaname() != null ? userOld
							.getAreaname() : "");
					// 加入时间
					txtCreateTime.setText(userOld.getCreatetime());
					// 报名项目
					txtApplyActivity.setText(userOld.getActname() != null ? userOld
							.getActname() : "");
					// 报名团队
					txtApplyTeam.setText(userOld.getTeamname() != null ? userOld
							.getTeamname() : "");
					// 服务时长
					txtServerTime
							.setText(userOld.getServertime() != null ? userOld
									.getServertime() + " 小时"
									: userOld.getServetime() != null ? userOld
											.getServetime() + " 小时" : "");
					// 服务时长排名
					txtRank.setText(userOld.getRk() != null ? userOld.getRk()
							: "暂无排名信息");

				}
				super.handleMessage(msg);
			}

		};
		// 启动线程
		new Thread() {
			public void run() {
				// 获取数据网络
				super.run();
				// The Message is filled on the worker thread and carries the UserInfo in obj to
				// the UI-thread Handler.
				Message msg = new Message();
				try {
					// On AppException only the stack trace is printed and userOld keeps its
					// previous value, which is null on this first load, so the message below gets
					// what 0.
					userOld = ApiClient.getUserDetailOld(appContext, userId);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (userOld != null) {
					msg.what = 1;
					msg.obj = userOld;
				} else {
					msg.what = 0;
				}
				// Queues the message to the main-thread Handler; all view updates happen there,
				// not on this thread.
				handler.sendMessage(msg);
			}

		}.start();

	}

	// 获取用户详细信息
	private void getUserInfo() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Each contact field falls back to its own placeholder text when the server value
				// is null.
				if (msg.what == 1) {
					user = (UserInfo) msg.obj;
					// 头像
					user.getHeadpic();

					// 通信地址
					txtAddress.setText(user.getFull_address() != null ? user
							.getFull_address() : "暂无详细地址");
					// 联系方式
					txtPhone.setText(user.getPhone() != null ? user.getPhone()
							: "暂无联系方式");
					// 电子邮件
					txtEmail.setText(user.getEmail() != null ? user.getEmail()
							: "暂无邮箱信息");

				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(), "暂无用户信息。。。",
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}

		};
		// 获取网络数据
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Same pattern as the older fetch: an exception leaves user null, which turns
					// into what 0 and the toast.
					user = ApiClient.getUserDetail(appContext, userId);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (user != null) {
					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = 0;
					msg.obj = user;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

}
