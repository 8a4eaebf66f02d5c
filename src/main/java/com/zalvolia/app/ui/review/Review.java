/*
 * Lists pending review items for the logged-in user: requests to join a team followed by sign-ups
 * for activities, each turned into a row map shown by a SimpleAdapter. Both lists are fetched on a
 * worker thread and combined, team requests first, before one Handler message replaces the shown
 * data. Tapping a row opens UserInfoDetail with the record id and a type code. The whole list is
 * reloaded when that screen returns one of its two completion codes.
 */
package com.zalvolia.app.ui.review;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待审核的申请：入队申请和活动报名，点击进入审核(UserInfoDetail)
 */
public class Review extends BaseActivity {

	private AppContext ac;
	private ImageView imgBack;
	private ListView listReview;
	/** 无数据提示 */
	private TextView txtDisplayMessage;
	/** 每行：name 申请人，what 申请内容，id 申请记录编号，type 审核类型(T3入队 A3报名) */
	private List<Map<String, Object>> reviewData = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = (AppContext) getApplication();
		setContentView(R.layout.audit);
		initView();
		loadReviewList();
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.mine_back);
		imgBack.setOnClickListener(UIHelper.finish(this));
		txtDisplayMessage = (TextView) findViewById(R.id.txtdisplayMessage);
		listReview = (ListView) findViewById(R.id.list);
		// The adapter holds reviewData itself, so the Handler changes that list in place and calls
		// notifyDataSetChanged instead of building a new adapter.
		adapter = new SimpleAdapter(this, reviewData, R.layout.message_listitem,
				new String[] { "name", "what" }, new int[] { R.id.message_title, R.id.message_content });
		listReview.setAdapter(adapter);
		listReview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added to this ListView, so the click position indexes reviewData
				// directly.
				Map<String, Object> row = reviewData.get(position);
				Intent intent = new Intent(Review.this, UserInfoDetail.class);
				// The cast to Integer selects the int overload of putExtra, so the detail screen
				// has to read the id as an int. The type is "T3" for team requests and "A3" for
				// sign-ups.
				intent.putExtra("id", (Integer) row.get("id"));
				intent.putExtra("type", (String) row.get("type"));
				// 审核完成后UserInfoDetail返回1000(入队)或1001(报名)
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including a plain back press, leaves the list as it is.
		if (resultCode == 1000 || resultCode == 1001) {
			loadReviewList();
		}
	}

	/**
	 * 加载待审核的入队申请和活动报名
	 */
	private void loadReviewList() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 swaps in the new rows and shows the empty message only when both lists
				// came back empty. what -1 shows the error and keeps the old rows.
				if (msg.what == 1) {
					reviewData.clear();
					reviewData.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					if (reviewData.isEmpty()) {
						txtDisplayMessage.setVisibility(View.VISIBLE);
					} else {
						txtDisplayMessage.setVisibility(View.GONE);
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Review.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// If this call succeeds but the next one throws, the rows already built are
					// dropped and only the error is shown.
					UserInfoList teamJoins = ac.getUnauditJoinTeamList(ac.getLoginUid());
					for (UserInfo user : teamJoins.getUserslist()) {
						rows.add(row(user, "申请加入团队：" + user.getTeamname(), "T3"));
					}
					UserInfoList actionJoins = ac.getUnauditJoinActionList(ac.getLoginUid());
					for (UserInfo user : actionJoins.getUserslist()) {
						rows.add(row(user, "报名活动：" + user.getActname(), "A3"));
					}
					msg.what = 1;
					msg.obj = rows;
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
	 * These keys must match the adapter's from array ("name", "what") and the extras read on click
	 * ("id", "type").
	 */
	private Map<String, Object> row(UserInfo user, String what, String type) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", user.getName());
		row.put("what", what);
		row.put("id", user.getId());
		row.put("type", type);
		return row;
	}
}
