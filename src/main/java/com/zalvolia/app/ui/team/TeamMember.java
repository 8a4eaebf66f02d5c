/*
 * Shows the members of one team as a list of names and opens a member's detail screen when a row
 * is tapped. The team id comes from the "teamid" intent extra. A worker thread fetches the members
 * through ApiClient and posts a message to a Handler bound to the UI thread. That Handler copies
 * each member's text into memberNameList and attaches an ArrayAdapter. Rows are matched to members
 * by position, so both lists must keep the same order.
 */
package com.zalvolia.app.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.List;

public class TeamMember extends BaseActivity {
	private ListView teamMemberListView;
	private ImageView backImageView;
	private ArrayAdapter<String> adapter;
	/**
	 * Replaced by the worker thread with the fetched list; the row click reads it by position.
	 */
	private List<UserInfo> teamMemberList=new ArrayList<UserInfo>();
	private List<String> memberNameList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_member_layout);
		initView();
		teamMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent  intent=new Intent(TeamMember.this,UserInfoDetail.class);
				// Row position indexes teamMemberList directly because the names were added in the
				// same order, so tapping the third row opens the member at index 2.
				intent.putExtra("id", teamMemberList.get(position).getId());
				startActivity(intent);
			}
		});
    }





	
	private void initView(){
		teamMemberListView=(ListView)findViewById(R.id.team_member_list);
		backImageView=(ImageView)findViewById(R.id.user_info_back);
		backImageView.setOnClickListener(UIHelper.finish(this));
		String orgid=getIntent().getStringExtra("teamid");
		getTeamMemberList(orgid);
	}




	
	private void getTeamMemberList(final String orgid) {
		// Created on the UI thread during onCreate, so handleMessage runs there and may touch the
		// ListView.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					for(int i=0;i<teamMemberList.size();i++){
						memberNameList.add(teamMemberList.get(i).getText());
					}
					adapter = new ArrayAdapter<String>(TeamMember.this,R.layout.spinner_single_item,R.id.spinner_item, memberNameList);
					teamMemberListView.setAdapter(adapter);
				}
			}
		};
		new Thread(){
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					teamMemberList =ApiClient.getTeamMemberList( orgid);
					if (teamMemberList != null) {
						msg.what = 1;
						msg.obj=teamMemberList;
					} else {
						msg.what = 0;
					}
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
