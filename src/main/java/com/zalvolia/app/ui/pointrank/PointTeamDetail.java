/*
 * Shows read-only details of one team, whose id comes from the launching intent's "id" extra.
 * onCreate binds the views, hides the edit and join buttons, and wires the back button and the
 * member area, which opens TeamMember for the same id. getTeamDetailById then fetches the Team on
 * a worker thread and hands it to a Handler on the UI thread, which fills the text views. Missing
 * fields fall back to placeholder text, except the admin name, which falls back to empty.
 */
package com.zalvolia.app.ui.pointrank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.team.TeamMember;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

public class PointTeamDetail extends BaseActivity {
	private ImageView imBack;
	private ImageView team_info_edit;
	private ImageView imgVisit;
	private LinearLayout memberLayout;
	private Handler mHandler;
	private String joinResult;
	private ImageView imgTeamHeadPic;

	private AppContext appContext;// 全局Context
	private TextView txtTeamName;
	private TextView txtUserName;
	private TextView txtLocation;
	private TextView txtCreateTime;
	private TextView txtTeamCreatePenson;
	private TextView txtPhone;
	private TextView txtRank;
	private TextView txtEmail;

	private Team team;
	private String typeCode = null;

	private String teamId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.team_detail);

		Intent intent = getIntent();
		// May be null if the extra is absent; the same value is used both for the lookup and for
		// the member screen.
		teamId = intent.getStringExtra("id");

		imgVisit = (ImageView) findViewById(R.id.btn_user_join);
		imBack = (ImageView) findViewById(R.id.mine_back);
		team_info_edit = (ImageView) findViewById(R.id.team_info_edit);
		// Hidden here, together with the join button below, so the shared team_detail layout
		// offers no editing or joining from this screen.
		team_info_edit.setVisibility(View.GONE);

		txtTeamName = (TextView) findViewById(R.id.txt_teamdetail_name);
		txtUserName = (TextView) findViewById(R.id.txt_teamdetail_username);

		txtLocation = (TextView) findViewById(R.id.txt_team_location);
		txtCreateTime = (TextView) findViewById(R.id.txt_team_detail_createtime);
		txtPhone = (TextView) findViewById(R.id.txt_team_detail_phone);
		txtRank = (TextView) findViewById(R.id.txt_team_detail_rank);
		txtEmail = (TextView) findViewById(R.id.txt_team_detail_email);
		txtTeamCreatePenson = (TextView) findViewById(R.id.txt_teamdetail_createperson);
		imgTeamHeadPic = (ImageView) findViewById(R.id.team_detail_head_pic);

		imgVisit.setVisibility(View.GONE);
		appContext = (AppContext) getApplication();
		memberLayout = (LinearLayout) findViewById(R.id.team_member);
		memberLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PointTeamDetail.this,
						TeamMember.class);
				// String.valueOf passes the text "null" if no id extra was given.
				intent.putExtra("teamid", String.valueOf(teamId));
				PointTeamDetail.this.startActivity(intent);
			}
		});
		imBack.setOnClickListener(UIHelper.finish(this));

		// Runs last, because the handler it creates writes into every view bound above.
		getTeamDetailById();
	}

	private void getTeamDetailById() {
		// Created on the UI thread, so handleMessage runs there and may touch the views. Only what
		// == 1 carries a Team; what == 0 leaves every view as the layout left it and shows the load
		// error.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					team = (Team) msg.obj;
					String path = team.getTeampic();
					// Without a picture path the head image keeps whatever the layout sets.
					if (path != null) {
						UIHelper.showLoadImage(imgTeamHeadPic, path, "加载头像异常");
					}

					txtTeamName.setText(team.getName());
					txtUserName
							.setText(team.getAdminname() != null ? team
									.getAdminname() : "");
					txtLocation.setText(team.getAreaname() != null ? team
							.getAreaname() : "暂无地区信息");
					// The name and creation time are set as returned, with no placeholder.
					txtCreateTime.setText(team.getCreatetime());
					txtTeamCreatePenson
							.setText(team.getContrant_name() != null ? team
									.getContrant_name() : "暂无联系人信息");
					txtPhone.setText(team.getPhone() != null ? team.getPhone()
							: "暂无联系方式");
					txtRank.setText(team.getRk() != null ? team.getRk()
							: "暂无排名信息");
					txtEmail.setText(team.getEmail() != null ? team.getEmail()
							: "暂无邮箱信息");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PointTeamDetail.this, R.string.load_error);
				}
				super.handleMessage(msg);
			}
		};
		// The lookup runs off the UI thread. An AppException is logged and ends as what == 0
		// unless team already held a value.
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					team = appContext.getTeamById(teamId, false);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
				if (team != null) {
					msg.what = 1;
					msg.obj = team;
				} else {
					msg.what = 0;
				}
				// Posting through mHandler moves the result back to the UI thread before any view
				// is touched.
				mHandler.sendMessage(msg);
			};
		}.start();
	}
}
