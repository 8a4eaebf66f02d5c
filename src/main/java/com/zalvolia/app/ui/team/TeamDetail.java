/*
 * Shows one team's details, fetched on a background thread by the "id" extra, with buttons to open
 * the member list, edit the team (admin only) and join it. getTeamDetailById posts what 1 with the
 * Team, or 0 if none came back; its handler fills the views and only then reveals the edit button,
 * so team is set before that button can be used. Joining needs a non-zero login uid, calls
 * JoinTeam on a thread, shows a message taken from the reply and returns home. Editing starts
 * EditTeamInfo with request code 100, and onActivityResult reloads the details.
 */
package com.zalvolia.app.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

public class TeamDetail extends BaseActivity {
	// 声明变量
	// 返回按钮
	private ImageView imBack;
	// 编辑按钮
	private ImageView editInfoImageView;
	
	// 详情或审核标题
	private ImageView imgDetailOrReview_title;
	// 头像
	private ImageView imgTeamHeadPic;
	// 加入按钮
	private ImageView imgVisit;
	// 标题布局
	private LinearLayout titleLayout;
	// 成员管理
	private LinearLayout memberLayout;
	// 以下TextView显示团队的各种信息

	// 团队名
	private TextView txtTeamName;
	// 管理员
	private TextView txtUserName;
	// 地址
	private TextView txtLocation;
	// 团队创建时间
	private TextView txtCreateTime;
	// 联系人
	private TextView txtTeamCreatePenson;
	// 联系电话
	private TextView txtPhone;
	// 团队排名
	private TextView txtRank;
	// 邮箱
	private TextView txtEmail;
	// "myTeam"为我加入的团队详情，隐藏加入按钮；其余情况显示加入按钮。
	private String typeCode = null;

	// 加入团队的返回结果
	private String joinResult;

	// teamid
	private String teamId;

	// 团队信息
	private Team team;

	private AppContext appContext;
	
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_detail);
		
		// 跳转过来需要判断跳转过来的数据
		Intent intent = getIntent();
		// 获取team的ID
		this.teamId = intent.getStringExtra("id");
		// 获取跳转类型标示
		this.typeCode = intent.getStringExtra("typeCode");
		// A missing typeCode becomes "test" so the equals check below cannot fail on null. Any
		// value other than "myTeam" shows the join button.
		if (typeCode == null) {
			typeCode = "test";
		}

		// 获取标题布局对象
		titleLayout = (LinearLayout) findViewById(R.id.team_title);
		// 获取成员布局对象
		memberLayout = (LinearLayout) findViewById(R.id.team_member);
		// 設置成員按鈕事件
		memberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到成员列表页面
				Intent intent = new Intent(TeamDetail.this, TeamMember.class);
				intent.putExtra("teamid", String.valueOf(teamId));
				startActivity(intent);
			}
		});

		// 加入按钮
		imgVisit = (ImageView) findViewById(R.id.btn_user_join);
		// 获取返回按钮
		imBack = (ImageView) findViewById(R.id.mine_back);
		// 获取详情或者添加标题
		imgDetailOrReview_title = (ImageView) findViewById(R.id.team_detailorreview_title_info);
		// 获取编辑信息按钮
		editInfoImageView = (ImageView) findViewById(R.id.team_info_edit);
		// 设置默认不显示
		editInfoImageView.setVisibility(TextView.GONE);
		// 设置按钮事件
		editInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing is allowed only when the login uid equals the team's admin id read as an
				// integer. team is set here because the button becomes visible only after the load
				// handler stores it.
				if (appContext.getLoginUid() == Integer.valueOf(team.getAdmin())) {
					// 跳转到编辑页面
					Intent intent = new Intent(TeamDetail.this,EditTeamInfo.class);
					intent.putExtra("id", teamId);
					intent.putExtra("contrantName", team.getContrant_name());
					intent.putExtra("phone", team.getPhone());
					intent.putExtra("address", team.getAddress());
					// Email is passed only when present, so the edit screen receives no "email"
					// extra otherwise.
					if (team.getEmail() != null) {
						intent.putExtra("email", team.getEmail());
					}
					startActivityForResult(intent, 100);
				} else {
					ToastUtil.show(TeamDetail.this, "只有当前团队管理员才能修改团队信息！！");
				}
			}
		});

		// 初始化需要显示的数据
		txtTeamName = (TextView) findViewById(R.id.txt_teamdetail_name);
		txtUserName = (TextView) findViewById(R.id.txt_teamdetail_username);
		txtLocation = (TextView) findViewById(R.id.txt_team_location);
		txtCreateTime = (TextView) findViewById(R.id.txt_team_detail_createtime);
		txtPhone = (TextView) findViewById(R.id.txt_team_detail_phone);
		txtRank = (TextView) findViewById(R.id.txt_team_detail_rank);
		txtEmail = (TextView) findViewById(R.id.txt_team_detail_email);
		txtTeamCreatePenson = (TextView) findViewById(R.id.txt_teamdetail_createperson);
		imgTeamHeadPic = (ImageView) findViewById(R.id.team_detail_head_pic);

		if (typeCode.equals("myTeam".trim())) {
			imgVisit.setVisibility(TextView.GONE);
		} else {
			imgVisit.setVisibility(TextView.VISIBLE);
		}
		
		// 获取上下文对象
		appContext = (AppContext) getApplication();

		// 设置返回按钮事件
		imBack.setOnClickListener(UIHelper.finish(this));

		// 初始化数据
		try {
			initView();
		} catch (AppException e) {
			e.printStackTrace();
		}
		
		// 加入团队事件
		imgVisit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// 判断用户是否已经登录，未登录跳转到登录页面
					Log.i("ID************", appContext.getLoginUid() + "");
					// A login uid of 0 means nobody is logged in, so the login dialog shows
					// instead of a join request.
					if (appContext.getLoginUid() == 0) {
						// 提示用户登录
						UIHelper.showLoginDialog(arg0.getContext());
						 return;
					} else {
						joinTeam();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/*******************************************************
	 * 方法名：initView() 功 能：初始化页面数据显示 参 数：null
	 ********************************************************/
	private void initView() throws AppException {
		// 调用获取团队信息的方法
		getTeamDetailById();
	}

	/******************************************************
	 * 方法名：getTeamDetailById() 功 能：获取团队信息的方法
	 ********************************************************/
	private void getTeamDetailById() {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					TeamDetail.this.team = (Team) msg.obj;
					// 团队加载后显示编辑按钮，点击时检查是否为团队管理员
					editInfoImageView.setVisibility(TextView.VISIBLE);
					String teamPic = team.getTeampic();
					if (teamPic != null) {
						UIHelper.showLoadImage(imgTeamHeadPic, teamPic, "加载头像异常");
					}
					txtTeamName.setText(team.getName());
					txtUserName
							.setText(team.getAdminname() != null ? team
									.getAdminname() : "");
					// The location falls back from address to area name and then to a placeholder.
					txtLocation
							.setText(team.getAddress() != null ? team
									.getAddress()
									: (team.getAreaname() != null ? team
											.getAreaname() : "暂无地区信息"));
					txtCreateTime
							.setText(team.getCreatetime() != null ? team
									.getCreatetime() : "暂无创建时间信息");
					txtTeamCreatePenson
							.setText(team.getContrant_name() != null ? team
									.getContrant_name() : "暂无联系人信息");
					txtPhone.setText(team.getPhone() != null ? team.getPhone()
							: "暂无联系方式");
					txtEmail.setText(team.getEmail() != null ? team.getEmail()
							: "暂无邮箱信息");
					// A null or empty rank both show the "no rank" placeholder.
					if (team.getRk() != null) {
						if (team.getRk().equals("")) {
							txtRank.setText("暂无排名信息");
						} else {
							txtRank.setText(team.getRk());
						}
					} else {
						txtRank.setText("暂无排名信息");
					}
				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(), "该团队暂无信息。。。",
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// If the fetch throws, team keeps its previous value, which is null on the
					// first load and leads to message 0 and a toast.
					team = appContext.getTeamById(teamId, false);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
				if (team != null && !team.equals("")) {
					msg.what = 1;
					msg.obj = team;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void joinTeam(){
		final Handler mHandler = new Handler() {
			  @Override  
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The message is the second comma-separated field of the reply, taken after its
				// first colon, with braces and quotes removed: a reply like {"code":1,"msg":"ok"}
				// gives ok.
				String joinMsg = joinResult.split(",")[1].split(":")[1].replace(
								"}", "").replace("\"", "");
							UIHelper.ToastMessage(TeamDetail.this, joinMsg);
							UIHelper.showHome(TeamDetail.this);
			}
			super.handleMessage(msg);
			  }
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					joinResult = appContext.JoinTeam(String.valueOf(teamId),String.valueOf(appContext.getLoginUid()));
				} catch (AppException e1) {
					e1.printStackTrace();
				}

				if (joinResult != null && !joinResult.equals("")) {
					msg.what = 1;
					msg.obj = joinResult;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);

			}
		}.start();
	}

	// 重写回调方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 200, or a request code of 200, reloads the team so the edited fields
		// show.
		if (resultCode == 200 || requestCode == 200) {
			getTeamDetailById();
		}
	}

}
