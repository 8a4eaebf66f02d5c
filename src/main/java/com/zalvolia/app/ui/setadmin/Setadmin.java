/*
 * Lets the user pick members of one activity, whose id arrives as the "actionid" extra, and
 * submits them as administrators. initView starts getActMemberList, which loads the members on a
 * worker thread into actMemberList and binds them to a checkbox adapter through a Handler. Each
 * row tap toggles its checkbox, records the state in the adapter's selection map by position, and
 * adds or removes that member's id in memberList. The submit button joins memberList into a
 * comma-separated string for setActAdmin, which on success opens MainActivity.
 */
package com.zalvolia.app.ui.setadmin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvolia.app.adapter.ListViewCheckBoxTeamMemberAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.List;

public class Setadmin extends BaseActivity {
	
	private ListView listView;

	/**
	 * Replaced by the fetch result; tap positions index into it, so its order must match the
	 * adapter's rows.
	 */
	private List<UserInfo> actMemberList = new ArrayList<UserInfo>();
	private ListViewCheckBoxTeamMemberAdapter boxactMemberAdapter;
	/**
	 * Selected member ids as strings, in the order they were checked; unchecking removes the id
	 * again.
	 */
	private List<String> memberList = new ArrayList<String>();

	private String memberId;
	
	private Button submitButton;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_act_admin_layout);
		initView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row tag must be the adapter's ViewHolder, whose checkBox is toggled
				// directly.
				ListViewCheckBoxTeamMemberAdapter.ViewHolder holder = (ListViewCheckBoxTeamMemberAdapter.ViewHolder) view.getTag();
				holder.checkBox.toggle();
				// getIsSelected is reached through the class, not the instance, and is keyed by
				// row position.
				ListViewCheckBoxTeamMemberAdapter.getIsSelected().put(
						position, holder.checkBox.isChecked());
				if (holder.checkBox.isChecked()) {
					memberId = String.valueOf(actMemberList.get(position)
							.getId());
					memberList.add(memberId);
				} else {
					// remove(Object) drops the first string equal to this member's id.
					memberList.remove(String.valueOf(actMemberList.get(position)
							.getId()));
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: memberList ["12","15"] builds "12,15,", and cutting the last character
				// sends "12,15". With no selection nothing is sent and no prompt is shown.
				String member = "";
				if (memberList.size() > 0) {
					for (int i = 0; i < memberList.size(); i++) {
						member = member + memberList.get(i) + ",";
					}
					member = member.subSequence(0, member.length() - 1).toString();
					setActAdmin(getIntent().getStringExtra("actionid"), member);
				} 
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.set_act_admin_list);
		submitButton = (Button) findViewById(R.id.set_act_admin_sure);
		backImageView = (ImageView) findViewById(R.id.user_info_back);
		backImageView.setOnClickListener(UIHelper.finish(this));
		getActMemberList(getIntent().getStringExtra("actionid"));
	}

	/***
	 * 获取活动成员
	 */
	private void getActMemberList(final String id) {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					boxactMemberAdapter = new ListViewCheckBoxTeamMemberAdapter(
							actMemberList, Setadmin.this);
					listView.setAdapter(boxactMemberAdapter);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Setadmin.this);
				}
			}

		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// The field is assigned on the worker thread and read in the handler, which
					// builds the adapter from it.
					actMemberList = ApiClient.getActMemberList(id);
					if (actMemberList != null) {
						msg.what = 1;
						msg.obj = actMemberList;
					} else {
						// A null list gives what 0, which has no handler branch, so the list stays
						// empty with no message.
						msg.what = 0;
					}
					handler.sendMessage(msg);
				} catch (AppException e) {
					// On failure the list stays without an adapter and the error is shown.
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/***
	 * 设置管理员
	 */
	private void setActAdmin(final String actid, final String userids) {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ToastUtil.show(Setadmin.this, "添加成功！！");
					// After the success toast, MainActivity is started and this page is closed.
					startActivity(new Intent(Setadmin.this, MainActivity.class));
					finish();
				} else if (msg.what == 0) {
					Entity entity = (Entity) msg.obj;
					ToastUtil.show(Setadmin.this, entity.getMessage()
							.toString());
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Setadmin.this);
				}
			}

		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					Entity entity = ApiClient.setActAdmin(actid, userids);
					// Success is decided by exact message text; any other message is shown through
					// what 0.
					if (entity.getMessage().equals("添加成功!")) {
						msg.what = 1;
						msg.obj = entity;
					} else {
						msg.what = 0;
						msg.obj = entity;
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
