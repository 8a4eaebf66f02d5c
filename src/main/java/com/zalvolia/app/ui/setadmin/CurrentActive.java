/*
 * Lists the activities currently running for the logged-in user and acts on the one tapped, in one
 * of two modes set by the "adminSign" intent extra. onCreate builds the views, then
 * getCurrentActive fetches the list on a worker thread and posts the result to a Handler that
 * fills the list or shows the empty message. In sign mode a tap stores the activity id in actionId
 * and, after a confirm dialog, adminSign sends the sign-in on another worker thread. In any other
 * mode the tap opens Setadmin with the id as the "actionid" extra. Each worker reports through a
 * Message whose what is 1, 0 or -1, so views are only touched inside a Handler.
 */
package com.zalvolia.app.ui.setadmin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewCurrentActiveAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.RequestMessage;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 签到选择活动页面
 */
public class CurrentActive extends BaseActivity {

	/** 数据显示列表 */
	private ListView listActive;
	/** 数据适配器 */
	private ListViewCurrentActiveAdapter adapter;
	/** 应用程序全局变量 */
	private AppContext ac;
	/** 加载提示 **/
	private ProgressBar bar;
	/** 提示消息 **/
	private TextView txtDisplayMessage;
	/** 返回按钮 */
	private ImageView imgBack;
	/** 标题 */
	private TextView txtTitle;
	/** 选择活动后，传递的活动id */
	private String actionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object supplies the login ids and is passed to the API calls and the
		// adapter.
		ac = (AppContext) getApplication();
		setContentView(R.layout.current_active);
		initView();
		// initView must run first, because the fetch result handler uses bar, listActive and
		// txtDisplayMessage.
		getCurrentActive();
	}

	private void initView() {
		bar = (ProgressBar) findViewById(R.id.act_progress);
		// The progress bar stays visible from here until the fetch handler gets one of its three
		// result codes.
		bar.setVisibility(View.VISIBLE);
		listActive = (ListView) findViewById(R.id.listCurrentActive);
		txtDisplayMessage = (TextView) findViewById(R.id.txtdisplayMessage);
		txtTitle = (TextView) findViewById(R.id.main_head_title);
		// The "adminSign" extra picks the mode. "sign" shows the sign-in title and a confirm
		// dialog on tap; any other value, or none (the set-admin entry), opens Setadmin.
		if ("sign".equals(getIntent().getStringExtra("adminSign"))) {
			txtTitle.setText("可签到活动列表");
		}
		imgBack = (ImageView) findViewById(R.id.mine_back);
		imgBack.setOnClickListener(UIHelper.finish(this));
		listActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row may be the TextView itself carrying the ActionTest as its tag; otherwise
				// the tag is read from the title TextView inside the row. A row with no tag
				// ignores the tap.
				ActionTest action = null;
				if (view instanceof TextView) {
					action = (ActionTest) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					action = (ActionTest) tv.getTag();
				}
				if (action != null) {
					// actionId is kept in a field because adminSign reads it later, when the
					// confirm button is pressed; a later tap overwrites it.
					actionId = String.valueOf(action.getActiveid());
					if ("sign".equals(getIntent().getStringExtra("adminSign"))) {
						// 签到确认
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CurrentActive.this);
						builder.setTitle("自签到");
						builder.setMessage("确定要签到吗？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										adminSign();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 取消
									}
								});
						// The negative button only dismisses the dialog, so nothing is sent.
						builder.show();
					} else {
						// 设置管理员
						Intent adminSet = new Intent(CurrentActive.this,
								Setadmin.class);
						// Setadmin reads this "actionid" extra both to load members and to submit
						// admins.
						adminSet.putExtra("actionid",
								String.valueOf(action.getActiveid()));
						startActivity(adminSet);
					}
				}
			}

		});
	}

	/**
	 * 获取正在进行的活动
	 */
	private void getCurrentActive() {
		// The Handler is built on the main thread and bound to its Looper, so handleMessage runs
		// there even though the worker thread sends the message.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ActionTestList list = (ActionTestList) msg.obj;
					bar.setVisibility(View.GONE);
					// A returned list with zero items shows the same message as a null result
					// (what 0).
					if (list.getActionslist().size() > 0) {
						adapter = new ListViewCurrentActiveAdapter(ac,
								list.getActionslist(),
								R.layout.list_action_item_index);
						listActive.setAdapter(adapter);
					} else {
						txtDisplayMessage.setVisibility(View.VISIBLE);
					}

				} else if (msg.what == 0) {
					bar.setVisibility(View.GONE);
					txtDisplayMessage.setVisibility(View.VISIBLE);
				} else if (msg.what == -1) {
					// For -1 the exception shows its own toast, and the list stays without an
					// adapter.
					bar.setVisibility(View.GONE);
					((AppException) msg.obj).makeToast(CurrentActive.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The user id here comes from the login info, while adminSign uses
					// getLoginUid.
					ActionTestList actions = ApiClient.getCurrentActiveList(ac,
							String.valueOf(ac.getLoginInfo().getId()));
					if (actions != null) {
						msg.what = 1;
						msg.obj = actions;
					} else {
						msg.what = 0;
					}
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
	 * Sends the sign-in for the login uid and the stored actionId; success toasts and closes the
	 * page, and every other outcome shows a failure toast and keeps the list open.
	 */
	private void adminSign() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ToastUtil.show(ac, "签到成功！");
					finish();
				} else if (msg.what == 0 || msg.what == -1) {
					ToastUtil.show(ac, "签到失败！");
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					RequestMessage message = ApiClient
							.scannTwoDimenUploadData(ac, String.valueOf(ac.getLoginUid()),
									actionId);
					// Success needs getIsError to be exactly the string "false"; the message text
					// is attached, but the handler does not read it.
					if (message.getIsError().equals("false")) {
						msg.what = 1;
						msg.obj = message.getMessage();
					} else {
						msg.what = 0;
						msg.obj = message.getMessage();
					}

				} catch (AppException e) {
					// An AppException leaves msg.what at its default 0, so the handler still shows
					// the failure toast.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
