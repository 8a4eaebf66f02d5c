/*
 * Shows one team recruitment and lets a logged-in user join its team. onCreate reads the
 * recruitment id and team id from the intent, and initView binds the views and the AppContext.
 * initData fetches the detail on a worker thread and hands it to a UI-thread Handler that fills
 * the text fields. The join button either asks the user to log in or runs the join request on
 * another worker thread and toasts the server's message.
 */
package com.zalvolia.app.ui.team;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

public class TeamRecruitDetail extends BaseActivity {

	private TextView txtTeamTitle;
	private TextView txtStartTime;
	private TextView txtRecruitCount;
	private TextView txtEndTime;
	private TextView txtRecruitDes;
	private TextView txtRecruitIf;
	private ImageView imgVisit;
	private Team team;
	private String recruitId;
	private String teamId;
	private ImageView imBack;
	private AppContext appContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teamrecruit_detail_main);
		// "id" selects the recruitment to fetch; "teamId" is used only by the join request.
		recruitId=this.getIntent().getStringExtra("id"); 
		teamId=this.getIntent().getStringExtra("teamId"); 
		// initView must run before initData because the worker thread reads appContext and the
		// Handler writes to the TextViews that initView assigns.
		initView();
		try {
			// The detail loads on a worker thread. On AppException an error toast shows and the
			// fields keep their layout text.
			initData();
		} catch (AppException e) {
			e.printStackTrace();
		}
		imgVisit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// A login uid of 0 means no user is logged in, so the login dialog is shown
					// instead of joining.
					if (appContext.getLoginUid() == 0) {
						UIHelper.showLoginDialog(arg0.getContext());
					} else {
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									UIHelper.ToastMessage(TeamRecruitDetail.this, (String) msg.obj);
								} else if (msg.what == -1) {
									((AppException) msg.obj).makeToast(TeamRecruitDetail.this);
								}
							}
						};
						new Thread() {
							public void run() {
								Message msg = new Message();
								try {
									// String.valueOf on a missing teamId passes the text "null".
									String result=appContext.JoinTeam(String.valueOf(teamId), String.valueOf(appContext.getLoginUid()));
									if(result!=""){
										// Shows the value after the colon in the reply's second
										// comma-separated field, with braces and quotes removed:
										// {"a":1,"msg":"ok"} gives ok. An exception from the
										// parsing is swallowed; a failed join shows an error toast.
										msg.obj = result.split(",")[1].split(":")[1].replace("}", "").replace("\"", "");
										msg.what = 1;
									}
								} catch (AppException e) {
									msg.what = -1;
									msg.obj = e;
								} catch (Exception e) {
								}
								// The message is sent even when nothing was set; with what still 0
								// the Handler shows nothing, as happens when result fails the
								// check above.
								handler.sendMessage(msg);
							}
						}.start();
					}

				} catch (Exception e) {
				}
			}
		});
	}

	private void initView() {
		imgVisit=(ImageView)findViewById(R.id.btn_user_join);
		imBack=(ImageView)findViewById(R.id.mine_back);
		txtTeamTitle=(TextView)findViewById(R.id.txt_teamrecruit_title);
		txtStartTime=(TextView)findViewById(R.id.txt_teamrecruit_start_time);
		txtEndTime=(TextView)findViewById(R.id.txt_teamrecruit_endtime);
		txtRecruitCount=(TextView)findViewById(R.id.txt_teamrecruit_count);
		txtRecruitDes=(TextView)findViewById(R.id.txt_teamrecruit_descrption);
		txtRecruitIf=(TextView)findViewById(R.id.txt_teamrecruit_if);
		appContext = (AppContext) getApplication();
		imBack.setOnClickListener(UIHelper.finish(this));
	}

	private void initData() throws AppException {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					team = (Team) msg.obj;
					// A null detail leaves every field with its layout text.
					if(team!=null){
						txtTeamTitle.setText(team.getTeamtitle()!=null?team.getTeamtitle():"");
						txtStartTime.setText(team.getStarttime()!=null?team.getStarttime():"");
						txtEndTime.setText(team.getEndtime()!=null?team.getEndtime():"");
						// The recruit count is numeric and is shown as its decimal text; missing
						// text fields show as empty.
						txtRecruitCount.setText(String.valueOf(team.getRecruitnum()));
						// "</br>" markers are removed from the description and conditions, so
						// "a</br>b" shows as "ab".
						txtRecruitDes.setText(team.getInfo()!=null?team.getInfo().replace("</br>", ""):"");
						txtRecruitIf.setText(team.getCondition()!=null?team.getCondition().replace("</br>", ""):"");
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(TeamRecruitDetail.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.getTeamRecruitDetail(recruitId, false);
					msg.what = 1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
