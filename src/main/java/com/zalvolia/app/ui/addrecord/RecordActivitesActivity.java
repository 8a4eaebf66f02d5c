/*
 * Lets the user record hours a volunteer served: pick one of the user's current activities, then a
 * member of that activity, enter the hours and submit. On start it loads the activities, and each
 * activity selection reloads that activity's members. Each spinner shows a list of names kept
 * parallel to a list of objects (actionNames to actions, memberNames to members), so a spinner
 * position indexes both. All three server calls run on new threads and return through UI-thread
 * Handlers, with what 1 for a result and -1 for an AppException shown as a toast.
 */
package com.zalvolia.app.ui.addrecord;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加服务记录：选择正在进行的活动和其中的志愿者，填写服务时长
 */
public class RecordActivitesActivity extends BaseActivity {

	private AppContext ac;
	private ImageView backImageView;
	/** 活动下拉框 */
	private Spinner actionSpinner;
	/** 活动成员下拉框 */
	private Spinner userSpinner;
	/** 服务时长 */
	private EditText hoursEditText;
	private Button submitButton;
	/** 与下拉框条目一一对应的活动和成员 */
	private List<ActionTest> actions = new ArrayList<ActionTest>();
	private List<UserInfo> members = new ArrayList<UserInfo>();
	/**
	 * These name lists are what the adapters display; each is cleared and refilled together with
	 * its object list so positions stay aligned.
	 */
	private List<String> actionNames = new ArrayList<String>();
	private List<String> memberNames = new ArrayList<String>();
	private ArrayAdapter<String> actionAdapter;
	private ArrayAdapter<String> memberAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = (AppContext) getApplication();
		setContentView(R.layout.add_record_layout);
		initView();
		getCurrentActive();
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.user_info_back);
		backImageView.setOnClickListener(UIHelper.finish(this));
		actionSpinner = (Spinner) findViewById(R.id.action_spinner);
		userSpinner = (Spinner) findViewById(R.id.add_record_user);
		hoursEditText = (EditText) findViewById(R.id.user_servicetime);
		submitButton = (Button) findViewById(R.id.btn_add_record);

		// ArrayAdapter uses the given list directly, so in-place changes followed by
		// notifyDataSetChanged update the spinner; spinner_item is the TextView in each row.
		actionAdapter = new ArrayAdapter<String>(this, R.layout.spinner_single_item, R.id.spinner_item, actionNames);
		actionSpinner.setAdapter(actionAdapter);
		memberAdapter = new ArrayAdapter<String>(this, R.layout.spinner_single_item, R.id.spinner_item, memberNames);
		userSpinner.setAdapter(memberAdapter);

		// The spinner also fires a selection when the first activity appears after loading, so
		// members load without a tap.
		actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 换了活动，重新加载该活动的成员
				getActMembers(String.valueOf(actions.get(position).getActiveid()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hours are only checked for being non-blank and are sent as trimmed text, e.g.
				// 2.5 is sent as written.
				if (hoursEditText.getText().toString().trim().equals("")) {
					UIHelper.ToastMessage(RecordActivitesActivity.this, "请输入服务时长");
				} else if (userSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
					// 没有活动或活动没有成员时，下拉框无选中项
					UIHelper.ToastMessage(RecordActivitesActivity.this, "请选择志愿者");
				} else {
					// Both positions index the parallel object lists; getActiveid and the member's
					// getId are sent as strings.
					addRecord(String.valueOf(actions.get(actionSpinner.getSelectedItemPosition()).getActiveid()),
							String.valueOf(members.get(userSpinner.getSelectedItemPosition()).getId()),
							hoursEditText.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * 获取我当前的活动
	 */
	private void getCurrentActive() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ActionTestList list = (ActionTestList) msg.obj;
					// Both lists are cleared together so that their positions keep matching.
					actions.clear();
					actionNames.clear();
					actions.addAll(list.getActionslist());
					for (ActionTest action : actions) {
						actionNames.add(action.getName());
					}
					// The spinner's resulting selection then calls getActMembers for the selected
					// activity.
					actionAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(RecordActivitesActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The login uid is sent as a string to fetch this user's current activities.
					ActionTestList list = ApiClient.getCurrentActiveList(ac, String.valueOf(ac.getLoginUid()));
					msg.what = 1;
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取活动成员
	 */
	private void getActMembers(final String actId) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					members.clear();
					memberNames.clear();
					members.addAll((List<UserInfo>) msg.obj);
					for (UserInfo user : members) {
						// vname is the shown label; id is what addRecord sends.
						memberNames.add(user.getVname());
					}
					memberAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(RecordActivitesActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<UserInfo> list = ApiClient.getActMemberList(actId);
					msg.what = 1;
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 提交服务记录
	 */
	private void addRecord(final String actId, final String memberId, final String hours) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Entity entity = (Entity) msg.obj;
					// Success only shows the server's message; the form is not cleared and the
					// screen stays open for another record.
					UIHelper.ToastMessage(RecordActivitesActivity.this, entity.getMessage());
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(RecordActivitesActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The current login uid is sent as the fourth argument, after the activity,
					// member and hours.
					Entity entity = ApiClient.addRecord(actId, memberId, hours, String.valueOf(ac.getLoginUid()));
					msg.what = 1;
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
