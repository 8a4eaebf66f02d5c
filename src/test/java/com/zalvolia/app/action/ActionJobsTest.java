package com.zalvolia.app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.action.ActionList;
import com.zalvolia.app.ui.action.ActiveMember;
import com.zalvolia.app.ui.action.AddAction;
import com.zalvolia.app.ui.action.SaveAction;
import com.zalvolia.app.ui.addrecord.RecordActivitesActivity;
import com.zalvolia.app.ui.adminaction.AdminActionActivity;
import com.zalvolia.app.ui.adminaction.ScanActivity;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.mine.MyCenter;
import com.zalvolia.app.ui.review.ReviewAction;
import com.zalvolia.app.ui.setadmin.CurrentActive;
import com.zalvolia.app.ui.setadmin.Setadmin;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.xcvolunteermobile.R;

/** 活动的各项工作，每项从主界面开始，对替代服务器完整走一遍 */
public class ActionJobsTest extends ActionScreens {

	@Test
	public void browseActivities() throws Exception {
		admin();
		// Twenty-five activities are more than one page of 20.
		for (int i = 1; i <= 25; i++) {
			publish("活动" + i, 10, "1", "");
		}
		MainActivity main = home(0);
		ActionList list = next(main, ActionList.class);
		final PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.frame_listview_news);
		waitForCount(lv, 22);// 头部 + 第一页20行 + 页脚
		publish("活动26", 10, "1", "");
		publish("活动27", 10, "1", "");
		scrollToEnd(lv);// 下一页与已显示的有两行重叠
		waitFor(() -> lv.getAdapter().getCount() > 22);
		// Newest is listed first, so page one held 25 down to 6; once 26 and 27 are added, server
		// page two starts at 7, so 7 and 6 arrive a second time. Rows 1 to count-2 skip the header
		// and footer.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			ids.add(((ActionTest) lv.getAdapter().getItem(i)).getId());
		}
		// Equal counts show the repeated rows were dropped; at least 25 distinct ids shows nothing
		// was lost.
		assertEquals(lv.getAdapter().getCount() - 2, ids.size());
		assertTrue(ids.size() >= 25);

		lv.setSelection(0);
		pull(lv);
		// Pulling reloads page one, and the two activities added since the last load are reported
		// in the toast.
		waitFor(() -> "2 条新数据".equals(newDataToast()));
		// The refresh replaces the list with a single page again: header, 20 rows, footer.
		assertEquals(22, lv.getAdapter().getCount());
		assertEquals("活动27", ((ActionTest) lv.getAdapter().getItem(1)).getName());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network isNetworkConnected is false, so the click shows the network
		// toast and starts no screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickRow(lv, 1);
		assertEquals(app().getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void activityDetail() throws Exception {
		admin();
		ActionTest a = new ActionTest();
		a.setName("社区环保宣传");
		a.setActivetype("环保");
		a.setArea("金水区");
		a.setAddress("文化路社区");
		a.setStarttime("2030-06-01 09:00");
		a.setEndtime("2030-06-02 17:00");
		a.setLinkman("陈立平");
		a.setPhone("13800000001");
		a.setContent("发放垃圾分类宣传资料");
		a.setPersonlimit(5);
		a.setOrgid("1");
		// Created directly through ApiClient so that detail fields publish does not take can be
		// set; submitAction then makes it listed.
		int id = ApiClient.addAction(a, "1").getId();
		ApiClient.submitAction(String.valueOf(id), "2030-05-01", "0", "2", "1", "", "1", "1");
		ActionList list = next(home(0), ActionList.class);
		clickRow((ListView) list.findViewById(R.id.frame_listview_news), 1);
		final ActionDetail detail = next(list, ActionDetail.class);
		waitFor(() -> text(detail, R.id.txt_activity_title).length() > 0);
		assertEquals("社区环保宣传", text(detail, R.id.txt_activity_title));
		assertEquals("阳光志愿服务队", text(detail, R.id.txt_team_title));
		assertEquals("环保", text(detail, R.id.txt_action_type));
		assertEquals("金水区", text(detail, R.id.txt_action_detail_location_title));
		assertEquals("文化路社区", text(detail, R.id.txt_action_detail_location_point));
		assertEquals("2030-06-01 09:00", text(detail, R.id.txt_action_detail_start_time));
		assertEquals("2030-06-02 17:00", text(detail, R.id.txt_action_detail_end_time));
		assertEquals("陈立平", text(detail, R.id.txt_action_contacts_name));
		assertEquals("13800000001", text(detail, R.id.txt_action_contacts_tel));
		assertEquals("sunshine@volunteer.example", text(detail, R.id.txt_action_contacts_email));
		assertEquals("发放垃圾分类宣传资料", text(detail, R.id.txt_action_content));
		assertEquals("所有团队", text(detail, R.id.txt_action_join_team_ok));
		assertEquals("需要审核", text(detail, R.id.txt_action_if_review));
		assertEquals("每周六、日 09:00-17:00", text(detail, R.id.txt_action_service_time));

		detail.findViewById(R.id.active_member).performClick();
		ActiveMember members = next(detail, ActiveMember.class);
		ListView lv = (ListView) members.findViewById(R.id.team_member_list);
		// The member list holds plain strings, and its first row opens the user detail for id 1.
		clickRow(lv, 0);
		assertEquals("陈立平", lv.getAdapter().getItem(0));
		UserInfoDetail user = next(members, UserInfoDetail.class);
		assertEquals(1, user.getIntent().getIntExtra("id", 0));
		// The detail loads that user, whose name field shows admin.
		waitFor(() -> "admin".equals(text(user, R.id.txt_user_name)));
	}

	@Test
	public void joinActivity() throws Exception {
		admin();
		// A person limit of 1 lets a single sign-up fill the activity.
		publish("助老活动", 1, "1", "");
		ActionList list = next(home(0), ActionList.class);
		clickRow((ListView) list.findViewById(R.id.frame_listview_news), 1);
		ActionDetail detail = next(list, ActionDetail.class);
		waitFor(() -> text(detail, R.id.txt_activity_title).length() > 0);
		detail.findViewById(R.id.action_detail_visit).performClick();
		// The team popup appears only after the user's teams have loaded.
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		ListView teams = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_dialog);
		assertEquals("阳光志愿服务队", ((MyTeams) teams.getAdapter().getItem(0)).getName());
		clickRow(teams, 0);
		waitForToast("报名成功");

		// 再打开：一人的名额已用掉
		ActionDetail again = launch(ActionDetail.class, detail.getIntent());
		waitFor(() -> text(again, R.id.txt_activity_title).length() > 0);
		again.findViewById(R.id.action_detail_visit).performClick();
		// Checked without waiting: the full-limit toast appears during the click itself.
		assertEquals("此活动人数已满,无法加入", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateJoinedActivity() throws Exception {
		admin();
		publish("敬老院探访", 10, "1", "1");
		MainActivity main = mine(R.id.user_my_action);
		MyCenter center = next(main, MyCenter.class);
		clickRow((ListView) center.findViewById(R.id.frame_listview_myaction), 1);
		final ActionDetail detail = next(center, ActionDetail.class);
		// Opened from the user's own activities, the detail hides the join button.
		assertEquals(View.GONE, detail.findViewById(R.id.action_detail_visit).getVisibility());
		final Spinner spinner = (Spinner) detail.findViewById(R.id.action_mark);
		// The rating spinner is filled after loading and must hold its five choices before one is
		// picked.
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 5);
		spinner.setSelection(2);
		waitFor(() -> spinner.getSelectedItemPosition() == 2);
		detail.findViewById(R.id.mark_submit).performClick();
		waitForToast("评价成功！");
		// A successful rating closes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void createAndPublish() throws Exception {
		admin();
		MainActivity main = mine(R.id.mine_add_action);
		final AddAction add = next(main, AddAction.class);
		final Spinner team = (Spinner) add.findViewById(R.id.action_team);
		waitFor(() -> team.getAdapter().getCount() == 1);
		((EditText) add.findViewById(R.id.action_name)).setText("河道清洁");
		add.findViewById(R.id.action_submit).performClick();
		// The missing person limit is caught during the click, so the toast is checked
		// immediately.
		assertEquals("请输入人数上限", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.action_personlimit)).setText("8");
		add.findViewById(R.id.action_submit).performClick();
		// A valid form closes AddAction, which starts SaveAction for publishing.
		waitFor(add::isFinishing);
		final SaveAction save = next(add, SaveAction.class);
		waitForPickers(save);
		// The id field ends with the name typed in AddAction, showing the saved activity was
		// handed over.
		assertTrue(text(save, R.id.action_id).endsWith(":河道清洁"));

		Spinner attribute = (Spinner) save.findViewById(R.id.action_attribute);
		// Attribute position 1 shows the team picker row and position 0 the member picker row;
		// each row is waited for before picking.
		attribute.setSelection(1);
		waitFor(() -> save.findViewById(R.id.row_team_select).getVisibility() == View.VISIBLE);
		pick(save, R.id.action_team_select, 0);
		assertEquals("阳光志愿服务队", text(save, R.id.action_team_select));
		attribute.setSelection(0);
		waitFor(() -> save.findViewById(R.id.row_team_member).getVisibility() == View.VISIBLE);
		pick(save, R.id.action_team_member, 0);
		assertEquals("陈立平", text(save, R.id.action_team_member));
		save.findViewById(R.id.action_submit).performClick();
		waitForToast("活动发布成功！！");
		// After publishing, SaveAction goes back to MainActivity.
		next(save, MainActivity.class);

		ActionList list = next(home(0), ActionList.class);
		final ListView lv = (ListView) list.findViewById(R.id.frame_listview_news);
		waitFor(() -> lv.getAdapter().getCount() > 2);
		// Row 1, right after the header, holds the newest activity.
		assertEquals("河道清洁", ((ActionTest) lv.getAdapter().getItem(1)).getName());
	}

	@Test
	public void selfSignIn() throws Exception {
		admin();
		publish("图书馆志愿服务", 10, "1", "1");
		int later = create("明年的活动", 10, "2031-06-01 09:00", "2031-06-02 17:00");// 未开始：不列出
		// It is submitted like the others, so only its start time keeps it off the list.
		ApiClient.submitAction(String.valueOf(later), "2030-05-01", "1", "2", "1", "", "1", "1");
		MainActivity main = mine(R.id.mine_admin_sign);
		CurrentActive current = next(main, CurrentActive.class);
		assertEquals("可签到活动列表", text(current, R.id.main_head_title));
		ListView lv = (ListView) current.findViewById(R.id.listCurrentActive);
		clickRow(lv, 0);
		// Exactly one row: the activity from publish, not the later one.
		assertEquals(1, lv.getAdapter().getCount());
		// Confirming the dialog sends the sign-in, and success closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitForToast("签到成功！");
		assertTrue(current.isFinishing());
	}

	@Test
	public void setActivityAdmins() throws Exception {
		UserInfo vol = signUp("wangxy", "王晓燕");
		admin();
		int id = publish("交通劝导", 10, "1", "1," + vol.getId());
		MainActivity main = mine(R.id.mine_setadmin);
		CurrentActive current = next(main, CurrentActive.class);
		clickRow((ListView) current.findViewById(R.id.listCurrentActive), 0);
		Setadmin set = next(current, Setadmin.class);
		ListView lv = (ListView) set.findViewById(R.id.set_act_admin_list);
		waitForCount(lv, 2);
		// Clearing toasts first means the null check below shows that no reply came back.
		ShadowToast.reset();
		set.findViewById(R.id.set_act_admin_sure).performClick();// 未勾选：不提交
		// The pause and idle give a request, if one had been started, time to post its toast.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Ticking row 1 selects one person so that the submit goes through.
		clickRow(lv, 1);
		set.findViewById(R.id.set_act_admin_sure).performClick();
		waitForToast("添加成功！！");
		next(set, MainActivity.class);
		// The server now returns the new activity first among those for the volunteer.
		assertEquals(id, ApiClient.getActiveListByUserId(String.valueOf(vol.getId())).get(0).getAct_id());
	}

	@Test
	public void scanVolunteerIn() throws Exception {
		UserInfo vol = signUp("lizq", "李志强");
		admin();
		publish("马拉松服务", 10, "1", String.valueOf(vol.getId()));
		MainActivity main = mine(R.id.mine_admin);
		AdminActionActivity manage = next(main, AdminActionActivity.class);
		final ListView lv = (ListView) manage.findViewById(R.id.listCurrentActive);
		waitFor(() -> lv.getAdapter() != null);
		// This screen lists new activities last, unlike the newest-first lists.
		int last = lv.getAdapter().getCount() - 1;// 新建的活动在最后
		assertEquals("马拉松服务", ((TextView) lv.getAdapter().getView(last, null, lv)
				.findViewById(R.id.news_listitem_title)).getText().toString());
		clickRow(lv, last);
		ScanActivity scan = next(manage, ScanActivity.class);
		// ScanActivity asks an external scanner for a result through the ZXing scan action; the
		// reply below carries the volunteer's id as SCAN_RESULT, as a scan would.
		ShadowActivity.IntentForResult asked = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
		shadowOf(scan).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", String.valueOf(vol.getId())));
		waitForToast("签到成功");
		assertEquals("签到成功", text(scan, R.id.txtmessage));
	}

	@Test
	public void addServiceRecord() throws Exception {
		final UserInfo vol = signUp("zhaom", "赵敏");
		admin();
		publish("山区支教", 10, "1", String.valueOf(vol.getId()));
		MainActivity main = mine(R.id.mine_add);
		RecordActivitesActivity record = next(main, RecordActivitesActivity.class);
		final Spinner members = (Spinner) record.findViewById(R.id.add_record_user);
		// Only the volunteer attached to the activity is offered.
		waitFor(() -> members.getAdapter().getCount() == 1);
		assertEquals("赵敏", members.getSelectedItem());
		((EditText) record.findViewById(R.id.user_servicetime)).setText("3.5");
		record.findViewById(R.id.btn_add_record).performClick();
		waitForToast("添加成功");
		// The stored service time is checked on the server rather than on screen.
		assertEquals("3.5", ApiClient.getUserDetailOld(app(), vol.getId()).getServertime());
	}

	@Test
	public void reviewActivities() throws Exception {
		admin();
		for (int i = 1; i <= 21; i++) {
			// These are created but not submitted, so all 21 wait for review, one more than a
			// page.
			create("待审活动" + i, 10);
		}
		ReviewAction review = next(home(9), ReviewAction.class);
		final PullToRefreshListView lv = (PullToRefreshListView) review.findViewById(R.id.frame_listview_review);
		// Header, 20 rows and footer; scrolling fetches the 21st, giving 23.
		waitForCount(lv, 22);
		scrollToEnd(lv);
		waitForCount(lv, 23);
		// Oldest is last, so position 21 holds the first one created.
		assertEquals("待审活动1", ((ActionTest) lv.getAdapter().getItem(21)).getName());
		clickRow(lv, 1);
		ActionDetail detail = next(review, ActionDetail.class);
		// Opened from review, the detail gets type A4 and hides the join button.
		assertEquals("A4", detail.getIntent().getStringExtra("type"));
		waitFor(() -> "待审活动21".equals(text(detail, R.id.txt_activity_title)));
		assertEquals(View.GONE, detail.findViewById(R.id.action_detail_visit).getVisibility());
	}
}
