/*
 * Robolectric UI tests for the volunteer list, a volunteer's profile, profile editing and the
 * join-request review screen. The tests click through real activities, then check toasts, list
 * rows, activity results and what the API reports afterwards. Network failures are caused by
 * setting the http.proxyPort system property to 1. The port is set back to server.port() only
 * where a later step needs the server again. The private helpers create a volunteer who
 * administers a team, sign that volunteer up for the seeded activity and pass review requests.
 */
package com.zalvolia.app.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.Recruit;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.review.Review;
import com.zalvolia.app.ui.user.UpdateUserInfo;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.xcvolunteermobile.R;

public class VolunteersTest extends TeamJobs {

	@Test
	public void browseVolunteers() throws Exception {
		// The volunteer administers a team of their own, so the invite at the profile can be sent;
		// profileRefusals shows that without a team no invite goes out.
		UserInfo me = signUpWithTeam("wang", "王小明");
		Recruit recruit = home(VOLUNTEERS, Recruit.class);
		ListView lv = (ListView) recruit.findViewById(R.id.frame_listview_recruit);
		// Four rows are the seeded volunteers plus the new account; profileRefusals signs no one
		// up and waits for three.
		waitForRows(lv, 4);
		tapRow(lv, 1);
		UserInfoDetail detail = next(recruit, UserInfoDetail.class);
		waitForText(detail, R.id.txt_user_email, "admin@volunteer.example");
		waitForText(detail, R.id.txt_user_servicetime, "0 小时");

		View favourite = detail.findViewById(R.id.imbtn_head_favorite);
		favourite.performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		// A successful favourite switches the button background to the "on" drawable; a duplicate
		// in profileRefusals leaves the plain icon.
		assertEquals(R.drawable.ic_favorite_on, shadowOf(favourite.getBackground()).getCreatedFromResId());

		detail.findViewById(R.id.action_detail_visit).performClick();
		waitForToast("申请已提交，等待审核");
		// The invite shows up as a pending request for the team that me administers, naming the
		// user tapped in row 1.
		assertEquals("陈立平", app().getUnauditJoinTeamList(me.getId()).getUserslist().get(0).getName());

		detail.findViewById(R.id.user_detail_head_pic).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imagedialog_image) != null);

		// With the port at 1 the same invite must fail and show the socket error string instead of
		// a server message.
		System.setProperty("http.proxyPort", "1");// 服务器连不上：邀请提示出错
		detail.findViewById(R.id.action_detail_visit).performClick();
		waitForToast(string(R.string.socket_exception_error));
	}

	@Test
	public void editMyInfo() throws Exception {
		signUp("wang", "王小明");
		// The edit screen is opened from the mine tab here and from the settings tab below, so
		// both entry points are covered.
		Activity main = tab(R.id.main_footbar_mine, R.id.user_info_detail_editer);
		UpdateUserInfo edit = nextLater(main, UpdateUserInfo.class);
		assertEquals("13800000000", text(edit, R.id.update_info_phone));
		edit.findViewById(R.id.upadte_info_address).performClick();
		String address = pickAddress(edit, "经三路12号");
		assertEquals(address, text(edit, R.id.upadte_info_address));
		type(edit, R.id.update_info_phone, "13912345678");
		type(edit, R.id.update_info_email, "wang@x.cn");
		edit.findViewById(R.id.update_userinfo_button).performClick();
		waitForToast("修改成功!");
		assertTrue(edit.isFinishing());

		// Reopening the editor proves that the new phone, email and address were saved, not only
		// typed into the fields.
		main = tab(R.id.main_footbar_setting, R.id.my_info);
		edit = nextLater(main, UpdateUserInfo.class);
		assertEquals("13912345678", text(edit, R.id.update_info_phone));
		assertEquals("wang@x.cn", text(edit, R.id.update_info_email));
		assertEquals(address, text(edit, R.id.upadte_info_address));
	}

	@Test
	public void reviewJoinRequests() throws Exception {
		UserInfo volunteer = signUpWithTeam("wang", "王小明");
		// A team join request plus an activity signup that needs review give the admin exactly two
		// rows to review.
		app().JoinTeam("1", String.valueOf(volunteer.getId()));
		joinSeededActivity();

		// Reviews are listed for the signed-in user, so the admin, who handles team 1 and the
		// seeded activity, must be saved as the login.
		app().saveLoginInfo(app().loginVerify("admin", "admin123"));
		Review review = next(tab(R.id.main_footbar_mine, R.id.mine_review), Review.class);
		ListView lv = (ListView) review.findViewById(R.id.list);
		waitForRows(lv, 2);
		UserInfoDetail detail = pass(review, lv, "T3", "申请加入团队：阳光志愿服务队");
		// A passed team request (T3) finishes with result 1000 and an activity request (A3) with
		// 1001; returnResult hands the result back so the list reloads.
		assertEquals(1000, shadowOf(detail).getResultCode());
		returnResult(review, detail);
		waitForRows(lv, 1);
		// The volunteer is expected as team 1's second member once the request is passed.
		assertEquals(volunteer.getId(), ApiClient.getTeamMemberList("1").get(1).getId());

		detail = pass(review, lv, "A3", "报名活动：敬老院重阳节陪护");
		assertEquals(1001, shadowOf(detail).getResultCode());
		returnResult(review, detail);
		waitForRows(lv, 0);
		// With no requests left, the list is empty and the message view must become visible.
		assertEquals(View.VISIBLE, review.findViewById(R.id.txtdisplayMessage).getVisibility());
		assertEquals(volunteer.getId(), ApiClient.getActMemberList("1").get(0).getId());
	}

	@Test
	public void reviewRefusals() throws Exception {
		UserInfo volunteer = signUpWithTeam("wang", "王小明");
		app().JoinTeam("1", String.valueOf(volunteer.getId()));
		joinSeededActivity();
		app().saveLoginInfo(app().loginVerify("admin", "admin123"));
		Review review = next(tab(R.id.main_footbar_mine, R.id.mine_review), Review.class);
		ListView lv = (ListView) review.findViewById(R.id.list);
		waitForRows(lv, 2);

		// 不同意：申请离开列表，志愿者不是成员
		tapRow(lv, 0);
		UserInfoDetail detail = next(review, UserInfoDetail.class);
		detail.findViewById(R.id.review_rdoprojecttype_no).performClick();
		System.setProperty("http.proxyPort", "1");// 服务器连不上：提示出错，界面留下
		detail.findViewById(R.id.team_join_review_submit).performClick();
		waitForToast(string(R.string.socket_exception_error));
		assertFalse(detail.isFinishing());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		detail.findViewById(R.id.team_join_review_submit).performClick();
		waitForToast("审核完成");
		returnResult(review, detail);
		waitForRows(lv, 1);
		// The team still has its single member, so the refusal did not add the volunteer.
		assertEquals(1, ApiClient.getTeamMemberList("1").size());

		// 同一报名在两个界面审核：后一次失败，界面留下、不返回结果
		tapRow(lv, 0);
		UserInfoDetail first = next(review, UserInfoDetail.class);
		tapRow(lv, 0);
		UserInfoDetail second = next(review, UserInfoDetail.class);
		System.setProperty("http.proxyPort", "1");
		first.findViewById(R.id.action_join_review_submit).performClick();
		waitForToast(string(R.string.socket_exception_error));
		assertFalse(first.isFinishing());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		pass(first);
		second.findViewById(R.id.action_join_review_submit).performClick();
		waitForToast("该报名已审核过");
		assertFalse(second.isFinishing());
		// RESULT_CANCELED shows the failed screen returned no result to Review.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
	}

	@Test
	public void profileRefusals() throws Exception {
		Recruit recruit = home(VOLUNTEERS, Recruit.class);
		ListView lv = (ListView) recruit.findViewById(R.id.frame_listview_recruit);
		waitForRows(lv, 3);
		tapRow(lv, 1);
		UserInfoDetail detail = next(recruit, UserInfoDetail.class);
		detail.findViewById(R.id.imbtn_head_favorite).performClick();
		// Favouriting while signed out must open Login instead of saving anything.
		next(detail, Login.class);

		UserInfo me = signUp("wang", "王小明");
		// Pre-saving this favourite (type 2, target id 1) makes the later tap hit the duplicate
		// branch.
		app().addFavorite(me.getId(), "admin", "1", "", 2);
		tapRow(lv, 1);
		detail = next(recruit, UserInfoDetail.class);
		waitForText(detail, R.id.txt_user_email, "admin@volunteer.example");
		View favourite = detail.findViewById(R.id.imbtn_head_favorite);
		favourite.performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_favorite, shadowOf(favourite.getBackground()).getCreatedFromResId());

		// 我没有团队：邀请不发出
		detail.findViewById(R.id.action_detail_visit).performClick();
		// The sleep and the main-looper idle let any background invite finish; the latest toast
		// still being the duplicate message shows that nothing new was reported.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app().getUnauditJoinTeamList(1).getUserslist().size());

		// 资料没载入：点收藏和头像什么也不做
		System.setProperty("http.proxyPort", "1");
		// With the network down the profile never loads, so the favourite and head-picture taps
		// must do nothing and the screen must stay open.
		detail = launch(UserInfoDetail.class, new Intent().putExtra("id", 1));
		waitForToast("暂无用户信息。。。");
		detail.findViewById(R.id.imbtn_head_favorite).performClick();
		detail.findViewById(R.id.user_detail_head_pic).performClick();
		assertFalse(detail.isFinishing());
	}

	/** Taps the first request, checks it, passes it with the default "同意" and waits for the screen to close. */
	private static UserInfoDetail pass(Review review, ListView lv, String type, String what) throws Exception {
		assertEquals(what, rowText(lv, 0));
		tapRow(lv, 0);
		UserInfoDetail detail = next(review, UserInfoDetail.class);
		assertEquals(type, detail.getIntent().getStringExtra("type"));
		waitForText(detail, R.id.txt_user_name, "王小明");
		pass(detail);
		return detail;
	}

	private static void pass(UserInfoDetail detail) throws Exception {
		// Clearing old toasts stops waitForToast from matching an earlier 审核完成.
		ShadowToast.reset();
		// The type extra selects the submit button: T3 is a team request, anything else an
		// activity request.
		boolean team = "T3".equals(detail.getIntent().getStringExtra("type"));
		detail.findViewById(team ? R.id.team_join_review_submit : R.id.action_join_review_submit).performClick();
		waitForToast("审核完成");
		assertTrue(detail.isFinishing());
	}

	private static String rowText(ListView lv, int row) {
		// A row view is built through the adapter, so the text can be read without scrolling the
		// list.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.message_content))
				.getText().toString();
	}

	/** The signed-in volunteer joins the seeded activity, whose joins need review, through their team. */
	private static void joinSeededActivity() throws Exception {
		ActionDetail detail = launch(ActionDetail.class, new Intent().putExtra("id", 1));
		waitForText(detail, R.id.txt_activity_title, "敬老院重阳节陪护");
		assertEquals("需要审核", text(detail, R.id.txt_action_if_review));
		detail.findViewById(R.id.action_detail_visit).performClick();
		// Tapping join opens a team picker popup asynchronously, so the test polls until it
		// exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).getLatestPopupWindow() != null;
			}
		});
		ListView teams = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_dialog);
		// Only the volunteer's own team is offered, because the team 1 request is still pending;
		// tapping it files a signup that awaits review.
		assertEquals(1, teams.getAdapter().getCount());
		tapRow(teams, 0);
		waitForToast("报名成功，等待审核");
	}

	/** Signs up a volunteer who then registers a team of their own and signs in again. */
	private static UserInfo signUpWithTeam(String account, String name) throws Exception {
		UserInfo user = signUp(account, name);
		// Registering the team makes the user its admin; signing in again with pw123456, the
		// password signUp is expected to use, stores a login that includes the team.
		ApiClient.addTeam(name + "的团队", String.valueOf(user.getId()), "1", "e@x.cn", name, "郑州", "简介");
		user = app().loginVerify(account, "pw123456");
		app().saveLoginInfo(user);
		return user;
	}
}
