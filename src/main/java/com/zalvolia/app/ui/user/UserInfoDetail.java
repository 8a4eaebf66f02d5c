/*
 * Shows one volunteer's record and lets the logged-in user either review that person's activity or
 * team application, or favorite them and send a visit (join-team) request. onCreate reads the
 * intent extras, picks which buttons and layouts are visible, seeds the two review status codes
 * from the radio buttons, and then calls initView, which picks the loader that matches the mode.
 * Loaders write into the shared user or userOld field, and their handlers fill the text views from
 * it. A successful review either returns result code 1000 (team) or 1001 (activity) to the caller,
 * or opens the home screen when the page came from a push message.
 */
package com.zalvolia.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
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
import com.zalvolia.app.ui.review.Review;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 审核页面,查看志愿者信息
 *
 * Shows one volunteer's details in a mode chosen by the "type" extra: action review, team
 * review, or a plain profile with favorite and visit buttons. Each load or submit runs its
 * request on a new thread and posts the result to a handler created on the UI thread.
 */
public class UserInfoDetail extends BaseActivity {
	/**
	 * Id of the record to show, read from the "id" extra with 361 as the default; every loader and
	 * every review or visit request sends it as the target id.
	 */
	private int userId;
	private ImageView imBack; // 返回
	private ImageView imReviewUser; // 志愿者审核操作
	private ImageView imReviewAction; // 活动审核操作
	private int auditCode;
	/**
	 * isPushMsg becomes "false" when the extra is absent, and only that exact value makes a
	 * successful review finish with a result code; type selects the mode and is rewritten to
	 * "test" when null or empty.
	 */
	private String isPushMsg,type = "";
	private ImageButton imgFaviorite;
	private ImageView imgUserHeadPic, imgUserGenderPic; // 志愿者头像
	private ActionTest action;
	private InputMethodManager imm;
	/**
	 * user is written by worker threads and again by handlers on the UI thread; the favorite and
	 * head-picture listeners read it, so both do nothing until a load has succeeded; userOld is
	 * filled only in "test" and "search" modes.
	 */
	private UserInfo user,userOld;
	private LinearLayout applyActivityLinearLayout, applyTeamLinearLayout,
			reviewTeamAndActionLayout,
			usersex_layout;
	private LinearLayout review_layout, reviewed_applyidea_Layout,
			reviewed_status_result_Layout,user_location_layout;
	private RadioButton rdoAgreeYes, rdoUnAgreeNo;
	private TextView txtName, txtProfessionTech, txtSex, txtLocation,
			txtAddress, txtPhone, txtEmail, txtCreateTime, txtApplyActivity,
			txtApplyTeam, txtServerTime, txtServiceRank, txtReviewedStatus, txtReviewedApplyIdea;
	private EditText aSuggest;
	private AppContext appContext; // 全局Context
	private Handler mHandler;
	/**
	 * Raw reply strings stored by the worker threads and read by the handlers after the message
	 * arrives; resultStr holds the status field parsed out of the activity review reply.
	 */
	private String resultStr,reviewActionResult, visitResult, reviewTeamResult;
	/**
	 * Activity review code: "1" when agree is checked, "2" otherwise; reviewJoinTeamStatus is the
	 * team review code, "2" for agree and "3" otherwise.
	 */
	private String reviewStatus = "2";
	private ImageView imgVisit;// 活动访问按钮
	private String reviewJoinTeamStatus;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_detail);
		userId = getIntent().getIntExtra("id", 361);
		type = getIntent().getStringExtra("type");
		auditCode = getIntent().getIntExtra("auditCode", 0);
		isPushMsg = getIntent().getStringExtra("isPushMsg");
		if (isPushMsg == null) { // 取得跳转前赋予的字符串
			isPushMsg = "false";
		}
		// Defaulting to "test" sends initView down the plain profile path, which runs both profile
		// loaders.
		if (type == null || type.equals(""))
			type = "test";
		imgVisit= (ImageView) findViewById(R.id.action_detail_visit) ;
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imBack = (ImageView) findViewById(R.id.head_ic_back);
		imReviewUser = (ImageView) findViewById(R.id.team_join_review_submit);
		imReviewAction = (ImageView) findViewById(R.id.action_join_review_submit);
		aSuggest = (EditText) findViewById(R.id.review_actionandteam_applyidea);
		imgUserHeadPic = (ImageView) findViewById(R.id.user_detail_head_pic);
		imgUserGenderPic = (ImageView) findViewById(R.id.user_detail_gender_pic);
		rdoAgreeYes = (RadioButton) findViewById(R.id.review_rdoprojecttype_yes);
		rdoUnAgreeNo = (RadioButton) findViewById(R.id.review_rdoprojecttype_no);
		reviewTeamAndActionLayout = (LinearLayout) findViewById(R.id.team_and_action_review_layout);
		txtProfessionTech = (TextView) findViewById(R.id.txt_user_profession_tech);
		txtApplyActivity = (TextView) findViewById(R.id.txt_user_apply_activity);
		txtApplyTeam = (TextView) findViewById(R.id.txt_user_apply_team);
		usersex_layout = (LinearLayout) findViewById(R.id.usersex_layout);
		applyActivityLinearLayout = (LinearLayout) findViewById(R.id.user_apply_activity_layout);
		applyTeamLinearLayout = (LinearLayout) findViewById(R.id.user_apply_team_layout);
		review_layout = (LinearLayout) findViewById(R.id.reviewing_layout);
		reviewed_applyidea_Layout = (LinearLayout) findViewById(R.id.reviewed_applyidea_layout);
		reviewed_status_result_Layout = (LinearLayout) findViewById(R.id.reviewed_reslut_layout);
		txtReviewedApplyIdea = (TextView) findViewById(R.id.reviewed_applyidea);
		txtReviewedStatus = (TextView) findViewById(R.id.txt_reviewed_status_result);
		user_location_layout= (LinearLayout) findViewById(R.id.user_location_layout);
		// 加载用户信息
		txtName = (TextView) findViewById(R.id.txt_user_name);
		txtSex = (TextView) findViewById(R.id.txt_user_sex);
		txtLocation = (TextView) findViewById(R.id.txt_user_location);
		txtAddress = (TextView) findViewById(R.id.txt_user_full_address);
		txtPhone = (TextView) findViewById(R.id.txt_user_detail_phone);
		txtEmail = (TextView) findViewById(R.id.txt_user_email);
		txtCreateTime = (TextView) findViewById(R.id.txt_user_createtime);
		txtServerTime = (TextView) findViewById(R.id.txt_user_servicetime);
		txtServiceRank = (TextView) findViewById(R.id.txt_user_servicetime_rank);
		imgFaviorite = (ImageButton) findViewById(R.id.imbtn_head_favorite);
		imgFaviorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favoriting needs a login; a logged-out tap opens the login dialog instead. Before
				// the user has loaded, or after the load failed, a tap does nothing.
				if (appContext.getLoginUid() == 0) {
					UIHelper.showLoginDialog(v.getContext());
				} else if (user != null) {
					try {
						// 数据暂时用userName表示
						String resultString = appContext.addFavorite(appContext
								.getLoginUid(), user.getUsername(), String
								.valueOf(user.getId()), "", 2);
						// Takes the text after the first comma, then the part after its colon, and
						// strips braces and quotes; a reply {"status":"true","result":"ok"} yields
						// ok, while a reply with no comma or colon there makes the index throw.
						String status = resultString.split(",")[1].split(":")[1]
								.replace("}", "").replace("\"", "");
						UIHelper.ToastMessage(v.getContext(), status);
						// The icon switches to the "on" state only when the parsed message,
						// trimmed, matches this exact success text; any other reply is only
						// toasted.
						if (status.trim().equals("收藏成功!")) {
							imgFaviorite
									.setBackgroundResource(R.drawable.ic_favorite_on);
						}
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// "A3".trim().replace("\"", "") evaluates to "A3", so this branch matches type "A3" or
		// "A3audit": activity review mode, with the activity row and activity submit button shown
		// and the sex row hidden.
		if (type.trim().equals("A3".trim().replace("\"", ""))
				|| type.trim().equals("A3".trim().replace("\"", "") + "audit")) { // 活动审核
			imgVisit.setVisibility(View.GONE);
			imReviewUser.setVisibility(View.GONE);
			imgFaviorite.setVisibility(View.GONE);
			imReviewAction.setVisibility(View.VISIBLE);
			reviewTeamAndActionLayout.setVisibility(View.VISIBLE);
			applyActivityLinearLayout.setVisibility(View.VISIBLE);
			usersex_layout.setVisibility(View.GONE);
		} else if (type.trim().equals("T3".trim().replace("\"", ""))) { // 组队审核
			imgVisit.setVisibility(View.GONE);
			imReviewUser.setVisibility(View.VISIBLE);
			imgFaviorite.setVisibility(View.GONE);
			applyTeamLinearLayout.setVisibility(View.VISIBLE);
			imReviewAction.setVisibility(View.GONE);
			reviewTeamAndActionLayout.setVisibility(View.VISIBLE);
		} else {
			imgVisit.setVisibility(View.VISIBLE);
			imReviewUser.setVisibility(View.GONE);
			imReviewAction.setVisibility(View.GONE);
			reviewTeamAndActionLayout.setVisibility(View.GONE);
			usersex_layout.setVisibility(View.VISIBLE);
		}
		// Runs after the mode branch, so "search" keeps the profile layout but loses the visit
		// button.
		if(type.trim().equals("search")){
			imgVisit.setVisibility(View.GONE);
		}
		// Must be set before initView and before any review or visit request, because those calls
		// go through appContext; the favorite listener above reads it only when tapped, which is
		// after this point.
		appContext = (AppContext) getApplication();
		imBack.setOnClickListener(UIHelper.finish(this));
		// The radio listeners fire only on a change, so both review statuses are read once here
		// from the initial checked state.
		if (rdoAgreeYes.isChecked()) {
			reviewStatus = "1";
		} else {
			reviewStatus = "2";
		}
		// Team review uses its own pair of codes, so it is seeded separately from reviewStatus.
		reviewJoinTeamStatus = rdoAgreeYes.isChecked() ? "2" : "3";
		
		try {
			initView();
		} catch (AppException e) {
			e.printStackTrace();
		}
		// 审核
		rdoAgreeYes
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each listener recomputes both codes from its own button's checked state,
						// so whichever fires last leaves the pair matching the checked button.
						if (rdoAgreeYes.isChecked()) {
							reviewStatus = "1"; // 等于1代表通过审核
							reviewJoinTeamStatus = "2";
						} else {
							reviewStatus = "2";
							reviewJoinTeamStatus = "3";
						}
					}
				});
		// 不同意
		rdoUnAgreeNo
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (rdoUnAgreeNo.isChecked()) {
							reviewStatus = "2"; // 等于2代表不通过审核
							reviewJoinTeamStatus = "3";
						} else {
							reviewStatus = "1";
							reviewJoinTeamStatus = "2";
						}
					}
				});

		 imgUserHeadPic.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 if (user != null) {
		 // Opens the head picture in a dialog, using the URL from the most recent successful load.
		 UIHelper.showImageDialog(v.getContext(), user.getHeadpic());
		 }
		 }
		 });

		// 活动访问事件
		imgVisit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Visiting needs a login and a team id other than "0"; any exception thrown
					// here is swallowed, so the tap then silently does nothing.
					if ((!"0".equals(appContext.getUserTeamId()) && appContext
							.getLoginUid() != 0)) // 确认用户登陆且加入到志愿者队
						visitAction();
				} catch (Exception e) {

				}
			}
		});

		// 志愿者审核事件
		imReviewUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode and login are checked again at tap time; a logged-out tap does nothing, and
				// no login dialog is shown.
				if (type.trim().equals(
						"T3".trim().replace("\"", ""))
						&& appContext.getLoginUid() != 0) {
					reviewTeamAction();
				}
			}
		});

		// 活动审核事件
		imReviewAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepts both activity review types, "A3" and "A3audit", like the layout branch
				// in onCreate.
				if ((type.trim().equals(
						"A3".trim().replace("\"", "")) || (type
						.trim().equals("A3".trim().replace(
								"\"", "")
						+ "audit")))
						&& appContext.getLoginUid() != 0) {
					reviewActionAction();
				}
			}
		});
	}

	/**
	 * "A3audit" and "A3" both use the unreviewed-activity loader; "test" and "search" start the
	 * new and old profile loaders at the same time, the new one filling address, phone and email
	 * and the old one filling the other fields; any other type loads nothing.
	 */
	private void initView() throws AppException{
		if (type.trim().equals(
				"T3".trim().replace("\"", ""))) {
			getUseerInfoByID();
		} else if (type.trim().equals(
				"A3".trim().replace("\"", "") + "audit")) {
			getUnreviewActionUseerInfo();
		} else if (type.trim().equals("A3".trim().replace("\"", ""))) {
			getUnreviewActionUseerInfo();
		} else if(type.equals("test") || type.equals("search")){
			getUseerInfo();
			getUseerInfoOld();
		}

	}

	/**
	 * 活动访问请求后台
	 */
	private void visitAction() {
		// 线程执行完毕后，进行界面的刷新
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A reply sends what 1 and is toasted; a failed request sends what -1 and shows
				// the error; what 0 shows nothing.
				if (msg.what == 1) {
					UIHelper.ToastMessage(UserInfoDetail.this, visitResult
							.split(",")[1].split(":")[1].replace("}", "")
							.replace("\"", ""));
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserInfoDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		// 线程后台运行
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Sends the logged-in user's team id and the shown user's id; the reply goes
					// into the shared field before the message is posted, so the handler can parse
					// it.
					visitResult = appContext
							.JoinTeam(String.valueOf(appContext.getUserTeamId()), String
									.valueOf(userId));
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					// The failure path posts what -1 with the exception and returns, so the
					// success message below is never sent as well.
					mHandler.sendMessage(msg);
					return;
				}
				if (visitResult != "") {
					msg.what = 1;
					msg.obj = visitResult;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 志愿者审核请求后台
	 */
	private void reviewTeamAction() {
		// 线程执行完毕后，进行界面的刷新
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Toasts the result field; a page not opened from a push message returns code
					// 1000 with an intent naming Review and then finishes, while a pushed page
					// goes to the home screen.
					UIHelper.ToastMessage(UserInfoDetail.this, reviewTeamResult
							.split(",")[1].split(":")[1].replace("}", "")
							.replace("\"", ""));
					if (isPushMsg.equals("false")) {
						Intent intent = new Intent(UserInfoDetail.this,Review.class);
						setResult(1000,intent);
						finish();
					} else {
						UIHelper.showHome(UserInfoDetail.this);
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserInfoDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		// 线程后台运行
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Arguments in order: reviewer's login id, applicant id, suggestion text from
					// the edit box, and the team code "2" or "3" current at tap time.
					reviewTeamResult = appContext
							.reviewJoinTeam(String.valueOf(appContext.getLoginUid()),
									String.valueOf(userId), aSuggest.getText().toString(),
									reviewJoinTeamStatus);// 获取登陆用户Id，操作对象Id
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					mHandler.sendMessage(msg);
					return;
				}
				if (reviewTeamResult != "") {
					msg.what = 1;
					msg.obj = reviewTeamResult;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 活动审核请求后台
	 */
	private void reviewActionAction() {
		// 线程执行完毕后，进行界面的刷新
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				//{"status":"true","result":"审核完成"}
				if (msg.what == 1) {
					UIHelper.ToastMessage(UserInfoDetail.this, reviewActionResult
							.split(",")[1].split(":")[1].replace("}", "")
							.replace("\"", ""));
					if (isPushMsg.equals("false")) {
						Intent intent = new Intent(UserInfoDetail.this,Review.class);
						// Code 1001 tells the caller this was an activity review, against 1000 for
						// a team review.
						setResult(1001,intent);
						finish();
					} else {
						UIHelper.showHome(UserInfoDetail.this);
					}
				}
				else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserInfoDetail.this);
				}
				else{
					// Both replies toast the result field; only the what == 1 branch also leaves
					// the screen.
					UIHelper.ToastMessage(UserInfoDetail.this, reviewActionResult
							.split(",")[1].split(":")[1].replace("}", "")
							.replace("\"", ""));	
				}
				super.handleMessage(msg);
			}
		};
		// 线程后台运行
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					reviewActionResult = appContext
							.reviewJoinAction(
									String.valueOf(userId),
									aSuggest.getText().toString(), reviewStatus,
									String.valueOf(appContext.getLoginUid()));// 操作对象Id，审核意见，审核状态，登陆用户Id
					// Takes the field before the first comma: for
					// {"status":"true","result":"审核完成"} the part is {"status":"true", after the
					// colon comes "true", and stripping quotes gives true.
					resultStr= reviewActionResult.split(",")[0].split(":")[1].replace("}", "").replace("\"", "");// 获取状态
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					mHandler.sendMessage(msg);
					return;
				}
				// what is 1 only when the parsed status equals "false"; every other status text
				// gives what 0, and the handler treats the two differently.
				if (resultStr.equals("false")) {
					msg.what = 1;
					msg.obj = reviewActionResult;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载用户信息
	 */
	private void getUseerInfo() {
		// Handler for the new profile endpoint: it fills only address, phone and email, showing
		// placeholder text for null fields; the remaining fields come from getUseerInfoOld.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					user = (UserInfo) msg.obj;
					String strPicUrl = user.getHeadpic();
					txtAddress.setText(user.getFull_address()!=null?user.getFull_address():"暂无详细地址");
					txtPhone.setText(user.getPhone()!=null?user.getPhone():"暂无联系方式");
					txtEmail.setText(user.getEmail()!=null?user.getEmail():"暂无邮箱信息");
				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(), "暂无用户信息。。。",
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// A failed request is only logged, so user keeps its earlier value; on the
					// first load that is null, which posts what 0 and shows the "no user info"
					// toast.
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
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载用户信息，使用旧的获取用户信息接口
	 */
	private void getUseerInfoOld() {
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) { 
					userOld = (UserInfo) msg.obj;
					String strPicUrl = userOld.getHeadpic();
					// The head picture is requested only when a URL is present.
					if (strPicUrl != null && strPicUrl != "") {
						UIHelper.showLoadImage(imgUserHeadPic, strPicUrl, "加载头像异常");
					}
					// Any gender value other than 0, for example 1 or 2, shows the woman label and
					// icon.
					if (userOld.getGender() == 0) { // 判断性别
																// 0为男，1为女
						txtSex.setText("男");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_man);
					} else {
						txtSex.setText("女");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_woman);
					}
					// This loader prefers username over name, while the review loaders prefer name
					// and fall back to username.
					if (userOld.getUsername() != null) {
						txtName.setText(userOld.getUsername()); // 服务器返回字段类型不一致
					} else {
						txtName.setText(userOld.getName());
					}
					txtLocation.setText(userOld.getAreaname() != null?userOld.getAreaname():""); // 所在区域应该调用getAreaName()方法获取汉字信息
					txtCreateTime.setText(userOld.getCreatetime()); // 注册时间
					txtApplyActivity.setText(userOld.getActname()!=null?userOld.getActname():"");
					txtApplyTeam.setText(userOld.getTeamname()!=null?userOld.getTeamname():"");
					String info = null;
					// servertime takes precedence over servetime, and the value gets an hours
					// suffix, so "12" is shown as "12 小时"; if both are null a placeholder is
					// shown.
					if (userOld.getServertime() != null) {
						info = userOld.getServertime() + " 小时";
					} else if (userOld.getServetime() != null) {
						info = userOld.getServetime() + " 小时";
					}
					txtServerTime.setText((info != null) ? info : "暂无服务时长信息");
					// 服务时长排名
					if (userOld.getRk() != null) {
						if (userOld.getRk().trim().equals("")) {
							txtServiceRank.setText("暂无排名信息");
						} else {
							txtServiceRank.setText(userOld.getRk());
						}
					} else {
						txtServiceRank.setText("暂无排名信息");
					}
				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(), "暂无用户信息。。。",
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// 原来获取用户信息接口
					userOld = ApiClient.getUserDetailOld(appContext, userId);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (userOld != null) {
					msg.what = 1;
					msg.obj = userOld;
				} else {
					msg.what = 0;
					msg.obj = userOld;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取未审核活动报名志愿者信息
	 */
	private void getUnreviewActionUseerInfo() {
		// Only what 1 is handled; unlike the profile loaders, a failed or empty load leaves the
		// page blank with no toast.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					user = (UserInfo) msg.obj;
					String strPicUrl = user.getHeadpic();
					if (strPicUrl != null && strPicUrl != "") {
						UIHelper.showLoadImage(imgUserHeadPic, strPicUrl, "加载头像异常");
					}
					if (user.getGender() == 0) { // 判断性别
																// 0为男，1为女
						txtSex.setText("男");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_man);
					} else {
						txtSex.setText("女");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_woman);
					}
					txtName.setText(user.getName() != null ? user.getName()
							: user.getUsername() != null ? user.getUsername()
									: ""); // 服务器返回字段类型不一致
					txtLocation.setText(user.getAreaname() != null?user.getAreaname() : ""); // 所在区域应该调用getAreaName()方法获取汉字信息
					txtAddress.setText(user.getFull_address() != null?user.getFull_address():"");
					txtPhone.setText(user.getPhone() != null?user.getPhone():"");
					txtEmail.setText(user.getEmail() != null?user.getEmail():"");
					txtCreateTime.setText(user.getCreatetime()); // 注册时间
					txtApplyActivity.setText(user.getActname()!=null?user.getActname():"");
					txtApplyTeam.setText(user.getTeamname() != null?user.getTeamname():"");
					// Unlike the profile loader, service time is shown raw, without the hours
					// suffix, and an empty string is used when both fields are null.
					txtServerTime.setText(user.getServertime() != null ? user.getServertime(): user.getServetime()!=null?user.getServetime():"");
					// In review mode the rank view is hidden rather than given a placeholder.
					txtServiceRank.setVisibility(View.GONE); // 不显示服务时长排名
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// userId is passed here as the record id, together with a false flag, and the
					// result replaces the shared user field.
					user = appContext.getUnAudit_JoinAct_ByRecodeID(userId,
							false);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (user != null) {
					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 获取组队报名志愿者信息
	 */
	private void getUseerInfoByID() {
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					user = (UserInfo) msg.obj;
					// The team review loader also hides the location row; its other view filling
					// matches getUnreviewActionUseerInfo.
					user_location_layout.setVisibility(View.GONE);// 暂时不显示所在区域
					String strPicUrl = user.getHeadpic();
					if (strPicUrl != null && strPicUrl != "") {
						UIHelper.showLoadImage(imgUserHeadPic, strPicUrl, "加载头像异常");
					}
					if (user.getGender() == 0) { // 判断性别
																// 0为男，1为女
						txtSex.setText("男");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_man);
					} else {
						txtSex.setText("女");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_woman);
					}
					txtName.setText(user.getName() != null ? user.getName()
							: user.getUsername() != null ? user.getUsername()
									: ""); // 服务器返回字段类型不一致
					txtLocation.setText(user.getAreaname() != null?user.getAreaname() : ""); // 所在区域应该调用getAreaName()方法获取汉字信息
					txtAddress.setText(user.getFull_address() != null?user.getFull_address():"");
					txtPhone.setText(user.getPhone() != null?user.getPhone():"");
					txtEmail.setText(user.getEmail() != null?user.getEmail():"");
					txtCreateTime.setText(user.getCreatetime()); // 注册时间
					txtApplyActivity.setText(user.getActname()!=null?user.getActname():"");
					txtApplyTeam.setText(user.getTeamname() != null?user.getTeamname():"");
					txtServerTime.setText(user.getServertime() != null ? user.getServertime(): user.getServetime()!=null?user.getServetime():"");
					txtServiceRank.setVisibility(View.GONE); // 不显示服务时长排名
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Looks up the team applicant by record id; a failure is only logged, so the
					// handler gets what 0 and nothing is shown.
					user = appContext.getUserByRecodeID(userId,
							false);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (user != null) {
					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
