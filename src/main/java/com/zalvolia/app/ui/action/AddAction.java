/*
 * Lets a logged-in user fill in a new activity, pick one of their teams as the organizer and
 * submit it; on success it opens SaveAction with the new id and closes itself. onCreate sends a
 * user with no login to the login screen and finishes. The team spinner shows the myTeams list,
 * which getMyTeams refills in place, and submitting reads the spinner position as an index into
 * it. Both network calls run on new threads and report through UI-thread Handlers, with what 1 for
 * success and -1 for an AppException; in addAction, what 0 carries the server's refusal.
 */
package com.zalvolia.app.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalvolia.app.adapter.ListViewMyTeamsAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动新建页面：填写活动信息，选择组织团队，提交后转到活动发布(SaveAction)
 */
public class AddAction extends BaseActivity {

	private AppContext appContext;
	private ImageView backImageView;
	private EditText nameEditText;
	private EditText typeEditText;
	private EditText areaEditText;
	private EditText addressEditText;
	private EditText startTimeEditText;
	private EditText endTimeEditText;
	private EditText linkmanEditText;
	private EditText phoneEditText;
	private EditText contentEditText;
	private EditText personLimitEditText;
	/** 组织团队 */
	private Spinner teamSpinner;
	private Button submitButton;
	/** 我加入的团队，与teamSpinner的条目一一对应 */
	private List<MyTeams> myTeams = new ArrayList<MyTeams>();
	/**
	 * Built over the myTeams list object itself; getMyTeams changes that list in place instead of
	 * replacing it and then notifies this adapter.
	 */
	private ListViewMyTeamsAdapter teamAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		// 未登录不能发布活动
		if (appContext.getLoginUid() == 0) {
			UIHelper.showLoginDialog(this);
			// finish right after starting Login, so the back key from Login does not return to a
			// form; return skips the layout setup.
			finish();
			return;
		}
		// initView must run first, so teamAdapter exists before getMyTeams' handler calls
		// notifyDataSetChanged on it.
		setContentView(R.layout.add_action_layout);
		initView();
		getMyTeams();
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.user_info_back);
		backImageView.setOnClickListener(UIHelper.finish(this));
		nameEditText = (EditText) findViewById(R.id.action_name);
		typeEditText = (EditText) findViewById(R.id.action_act_type);
		areaEditText = (EditText) findViewById(R.id.action_area);
		addressEditText = (EditText) findViewById(R.id.action_address);
		startTimeEditText = (EditText) findViewById(R.id.action_starttime);
		endTimeEditText = (EditText) findViewById(R.id.action_endtime);
		linkmanEditText = (EditText) findViewById(R.id.action_linkman);
		phoneEditText = (EditText) findViewById(R.id.action_phone);
		contentEditText = (EditText) findViewById(R.id.action_content);
		personLimitEditText = (EditText) findViewById(R.id.action_personlimit);
		teamSpinner = (Spinner) findViewById(R.id.action_team);
		submitButton = (Button) findViewById(R.id.action_submit);

		teamAdapter = new ListViewMyTeamsAdapter(this, myTeams);
		teamSpinner.setAdapter(teamAdapter);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the name, a positive person limit and a team are required; other fields may
				// be blank and are sent as empty strings.
				if (nameEditText.getText().toString().trim().equals("")) {
					UIHelper.ToastMessage(AddAction.this, "请输入活动名称");
				} else if (StringUtils.toInt(personLimitEditText.getText().toString()) <= 0) {
					// toInt turns blank or non-numeric input into 0, so "abc", "" or "-3" all end
					// up here.
					UIHelper.ToastMessage(AddAction.this, "请输入人数上限");
				} else if (myTeams.isEmpty()) {
					// This also triggers while the team list is still loading, since myTeams
					// starts out empty.
					UIHelper.ToastMessage(AddAction.this, "您没有加入任何团队，不能发布活动");
				} else {
					// Text fields are copied untrimmed; the organizer is taken by using the
					// spinner's selected position as an index into myTeams, which the spinner
					// shows in the same order.
					ActionTest action = new ActionTest();
					action.setName(nameEditText.getText().toString());
					action.setActivetype(typeEditText.getText().toString());
					action.setArea(areaEditText.getText().toString());
					action.setAddress(addressEditText.getText().toString());
					action.setStarttime(startTimeEditText.getText().toString());
					action.setEndtime(endTimeEditText.getText().toString());
					action.setLinkman(linkmanEditText.getText().toString());
					action.setPhone(phoneEditText.getText().toString());
					action.setContent(contentEditText.getText().toString());
					action.setPersonlimit(StringUtils.toInt(personLimitEditText.getText().toString()));
					// 组织团队取下拉框当前选中的团队
					action.setOrgid(myTeams.get(teamSpinner.getSelectedItemPosition()).getId());
					addAction(action);
				}
			}
		});
	}

	/**
	 * 获取我加入的团队，填充组织团队下拉框
	 */
	private void getMyTeams() {
		// No-argument Handler, bound to the UI thread because getMyTeams is called from onCreate.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Clear and refill instead of reassigning, since the adapter holds this same
					// list object.
					myTeams.clear();
					// The cast is unchecked, but it matches the List<MyTeams> that the thread
					// stored.
					myTeams.addAll((List<MyTeams>) msg.obj);
					teamAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(AddAction.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// An AppException is shown as a toast; an IOException sets what 0, for which
					// the handler does nothing.
					List<MyTeams> teams = appContext.getMyTeamList(appContext.getLoginUid());
					msg.what = 1;
					msg.obj = teams;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 提交新活动，成功后转到活动发布页面
	 */
	private void addAction(final ActionTest action) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Entity entity = (Entity) msg.obj;
					Intent intent = new Intent(AddAction.this, SaveAction.class);
					// The new id travels as a string extra, together with the submitted name and
					// orgid.
					intent.putExtra("actionid", String.valueOf(entity.getId()));
					intent.putExtra("actionName", action.getName());
					intent.putExtra("orgid", action.getOrgid());
					startActivity(intent);
					// finish removes the form, so going back from SaveAction skips it and the same
					// activity cannot be submitted again from it.
					finish();
				} else if (msg.what == 0) {
					// what 0 also carries the entity, whose server message explains why the
					// activity was not created.
					Entity entity = (Entity) msg.obj;
					UIHelper.ToastMessage(AddAction.this, entity.getMessage());
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(AddAction.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Entity entity = ApiClient.addAction(action, String.valueOf(appContext.getLoginUid()));
					// 返回新活动的编号即为成功，否则显示返回信息
					if (entity.getId() != 0) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
					// obj is set for both outcomes, so either branch of the handler can read the
					// entity.
					msg.obj = entity;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
