/*
 * Lists the names of the members of an action whose id comes from the intent extra "actionid". The
 * fetch runs on a background thread through ApiClient and posts a Message to a Handler created on
 * the UI thread. On what 1 the handler copies each member's name into a string list and sets an
 * ArrayAdapter. Tapping a row opens UserInfoDetail with that member's id.
 */
package com.zalvolia.app.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动成员页面
 * 
 */
public class ActiveMember extends BaseActivity {

	private ListView actMemberListView;
	private ImageView backImageView;
	private TextView titleTextView;
	private List<UserInfo> actMemberList = new ArrayList<UserInfo>();
	private List<String> memberNameList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_member_layout);
		initView();
		actMemberListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(ActiveMember.this,
								UserInfoDetail.class);
						// The position indexes actMemberList directly, which matches the row
						// because the names are added in the same order.
						intent.putExtra("id", actMemberList.get(position)
								.getId());
						startActivity(intent);
					}
				});

	}

	private void initView() {
		actMemberListView = (ListView) findViewById(R.id.team_member_list);
		backImageView = (ImageView) findViewById(R.id.user_info_back);
		backImageView.setOnClickListener(UIHelper.finish(this));
		titleTextView = (TextView) findViewById(R.id.team_member_title);
		titleTextView.setText("活动成员");
		// The fetch starts here, during onCreate, after the list view has been found.
		getActMemberList(getIntent().getStringExtra("actionid"));
	}

	private void getActMemberList(final String id) {
		// Created on the UI thread, so handleMessage runs there and can touch the views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Names are appended without clearing memberNameList, so every success adds to
					// what is already there.
					for (int i = 0; i < actMemberList.size(); i++) {
						memberNameList.add(actMemberList.get(i).getVname());
					}
					adapter = new ArrayAdapter<String>(ActiveMember.this,
							R.layout.spinner_single_item, R.id.spinner_item,
							memberNameList);
					actMemberListView.setAdapter(adapter);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ActiveMember.this);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// The field is replaced from the background thread before the message is sent;
					// the handler reads it on the UI thread.
					actMemberList = ApiClient.getActMemberList(id);
					if (actMemberList != null) {
						msg.what = 1;
						msg.obj = actMemberList;
					} else {
						// A null result sends what 0, so no adapter is set. An AppException sends
						// what -1 and is shown as a toast.
						msg.what = 0;
					}
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
