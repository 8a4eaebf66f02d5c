/*
 * Collects the details of a new team and submits them. The submit button checks the six fields in
 * order and prompts for the first one that is blank after trimming. Only when all are filled does
 * addNewTeam run, passing the untrimmed text and the logged-in user's id as creator. addNewTeam
 * calls the API on a worker thread and hands the result to a Handler, which shows the server
 * message and closes the page only on success.
 */
package com.zalvolia.app.ui.team;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

public class AddTeam extends BaseActivity{

	private EditText teamNameEditText;
	private EditText teamContrantEditText;
	private EditText teamPhoneEditText;
	private EditText teamEmailEditText;
	private EditText teamAddressEditText;
	private EditText teamIntroEditText;

	private Button submitButton;
	private ImageView backImageView;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_team_layout);
		initView();
	}

	private void initView() {
		// Set before the submit listener exists, since the listener reads the login uid from it.
		appContext = (AppContext) getApplication();
		backImageView = (ImageView) findViewById(R.id.user_info_back);
		backImageView.setOnClickListener(UIHelper.finish(this));
		teamContrantEditText = (EditText) findViewById(R.id.team_contrant);
		teamEmailEditText = (EditText) findViewById(R.id.team_email);
		teamNameEditText = (EditText) findViewById(R.id.team_name);
		teamPhoneEditText = (EditText) findViewById(R.id.team_phone);
		teamAddressEditText = (EditText) findViewById(R.id.team_address);
		teamIntroEditText = (EditText) findViewById(R.id.team_intro);
		submitButton = (Button) findViewById(R.id.add_team_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: a name of "  " trims to empty and triggers the name prompt first, even
				// when later fields are also empty.
				if (teamNameEditText.getText().toString().trim().equals("")) {
					ToastUtil.show(AddTeam.this, "请输入团队名称");
				} else if (teamContrantEditText.getText().toString().trim()
						.equals("")) {
					ToastUtil.show(AddTeam.this, "请输入联系人姓名");
				} else if (teamPhoneEditText.getText().toString().trim()
						.equals("")) {
					ToastUtil.show(AddTeam.this, "请输入联系方式");
				} else if (teamEmailEditText.getText().toString().trim()
						.equals("")) {
					ToastUtil.show(AddTeam.this, "请输入邮箱");
				} else if (teamAddressEditText.getText().toString().trim()
						.equals("")) {
					ToastUtil.show(AddTeam.this, "请输入地址");
				} else if (teamIntroEditText.getText().toString().trim()
						.equals("")) {
					ToastUtil.show(AddTeam.this, "请输入简介");
				} else {
					// Argument order is name, creator id, phone, email, contact, address, intro,
					// matching addNewTeam's parameters.
					addNewTeam(teamNameEditText.getText().toString(),
							String.valueOf(appContext.getLoginUid()),
							teamPhoneEditText.getText().toString(),
							teamEmailEditText.getText().toString(),
							teamContrantEditText.getText().toString(),
							teamAddressEditText.getText().toString(),
							teamIntroEditText.getText().toString());
				}
			}
		});
	}

	/***
	 * 添加团队
	 */
	private void addNewTeam(final String name, final String createbyId,
			final String phone, final String email, final String contrantName,
			final String address, final String intro) {
		// Created on the UI thread, so the toast and finish in handleMessage run there.
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Entity entity = (Entity) msg.obj;
					ToastUtil.show(AddTeam.this, entity.getMessage().toString());
					finish();
				} else if (msg.what == 0) {
					Entity entity = (Entity) msg.obj;
					ToastUtil.show(AddTeam.this, entity.getMessage().toString());
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(AddTeam.this);
				}
				// The message goes on to the base Handler after this page's own handling.
				super.handleMessage(msg);
			}

		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					Entity entity = ApiClient.addTeam(name, createbyId, phone,
							email, contrantName, address, intro);
					// Only this exact success text closes the page; any other server message is
					// shown and the form stays filled.
					if (entity.getMessage().equals("注册团队成功!")) {
						msg.what = 1;
						msg.obj = entity;
					} else {
						msg.what = 0;
						msg.obj = entity;
					}
					mHandler.sendMessage(msg);
				} catch (AppException e) {
					// On AppException the error is shown and the form stays as it was.
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
}
