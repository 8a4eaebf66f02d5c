/*
 * Exercises the rules around volunteer activities through the real screens: joining needs a login
 * and a team, the member and team pickers keep only rows left checked, network failures surface as
 * toasts, and a second sign-in or rating is refused. Each test seeds data through ApiClient or the
 * ActionScreens helpers and launches ActionDetail, SaveAction or CurrentActive with intent extras.
 * It then drives views by clicks and checks toasts, view state and what the server reports back.
 * Tests that publish or pick members call admin() first, so the saved login is the seeded admin.
 */
package com.zalvolia.app.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.action.SaveAction;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.setadmin.CurrentActive;
import com.zalvolia.app.widget.ShowPopupWindow;
import com.zalvolia.xcvolunteermobile.R;

/** 活动工作所依赖的规则、分支和出错路径 */
public class ActionRulesTest extends ActionScreens {

	/**
	 * Opens ActionDetail for activity id with the given typeCode extra and returns only once the
	 * title text is non-empty, so callers can click its buttons without racing the detail load; an
	 * empty typeCode gives the plain view and "myAction" the rating view.
	 */
	private static ActionDetail detail(int id, String typeCode) throws Exception {
		final ActionDetail d = launch(ActionDetail.class,
				new Intent(app(), ActionDetail.class).putExtra("id", id).putExtra("typeCode", typeCode));
		waitFor(() -> text(d, R.id.txt_activity_title).length() > 0);
		return d;
	}

	@Test
	public void joinIsRefusedWithoutLoginOrTeam() throws Exception {
		// Published with no members, so the member list starts empty and the final assertion
		// proves the refused join added nobody.
		int id = publish("社区义诊", 10, "1", "");
		ActionDetail d = detail(id, "");
		// With nobody logged in, the join button leads to Login instead of joining.
		d.findViewById(R.id.action_detail_visit).performClick();
		next(d, Login.class);

		// The newly signed-up volunteer belongs to no team, so the same button must now give the
		// no-team toast.
		signUp("liuy", "刘洋");
		d.findViewById(R.id.action_detail_visit).performClick();
		waitForToast("您没有加入任何团队，不能参加活动");
		assertEquals(0, ApiClient.getActMemberList(String.valueOf(id)).size());
	}

	@Test
	public void pickersKeepOnlyTheCheckedOnes() throws Exception {
		admin();
		int id = create("植树活动", 10);
		final SaveAction save = launch(SaveAction.class, new Intent(app(), SaveAction.class)
				.putExtra("actionid", String.valueOf(id)).putExtra("actionName", "植树活动").putExtra("orgid", "1"));
		// The popups are built from lists SaveAction fetches in the background, and opening one
		// earlier would show no rows.
		waitForPickers(save);
		// 勾上又取消：什么都没选
		save.findViewById(R.id.action_team_member).performClick();
		ListView lv = (ListView) ShowPopupWindow.initView().findViewById(R.id.pop_list);
		// Clicking row 0 twice checks it and then unchecks it.
		clickRow(lv, 0);
		clickRow(lv, 0);
		ShowPopupWindow.initView().findViewById(R.id.pop_sure).performClick();
		assertEquals("", text(save, R.id.action_team_member));
		// 确定两次：第二次不接在第一次的编号后面
		pick(save, R.id.action_team_member, 0);
		pick(save, R.id.action_team_member, 0);
		assertEquals("陈立平", text(save, R.id.action_team_member));
		// 团队弹窗同样
		save.findViewById(R.id.action_team_select).performClick();
		lv = (ListView) ShowPopupWindow.initView().findViewById(R.id.pop_list);
		clickRow(lv, 0);
		clickRow(lv, 0);
		ShowPopupWindow.initView().findViewById(R.id.pop_sure).performClick();
		assertEquals("", text(save, R.id.action_team_select));
		pick(save, R.id.action_team_select, 0);
		pick(save, R.id.action_team_select, 0);
		assertEquals("阳光志愿服务队", text(save, R.id.action_team_select));
		save.findViewById(R.id.action_submit).performClick();
		waitForToast("活动发布成功！！");
		// The picked member is the first on the server's member list and has id 1.
		UserInfo member = ApiClient.getActMemberList(String.valueOf(id)).get(0);
		assertEquals(1, member.getId());
	}

	@Test
	public void failuresAreShown() throws Exception {
		admin();
		System.setProperty("http.proxyPort", "1");// 服务器连不上
		String error = app().getString(R.string.socket_exception_error);
		CurrentActive current = launch(CurrentActive.class,
				new Intent(app(), CurrentActive.class).putExtra("adminSign", "sign"));
		waitForToast(error);
		// The progress indicator must be hidden again after the failure.
		assertEquals(View.GONE, current.findViewById(R.id.act_progress).getVisibility());
		// Clears the earlier toast so the next waitForToast cannot be satisfied by it.
		ShadowToast.reset();
		SaveAction save = launch(SaveAction.class, new Intent(app(), SaveAction.class)
				.putExtra("actionid", "1").putExtra("actionName", "植树活动").putExtra("orgid", "1"));
		// The team fetch failed, so the popup opens with zero rows, and submitting must still end
		// in the same error toast.
		save.findViewById(R.id.action_team_select).performClick();// 没取到团队：弹窗为空
		assertEquals(0, ((ListView) ShowPopupWindow.initView().findViewById(R.id.pop_list)).getCount());
		save.findViewById(R.id.action_submit).performClick();
		waitForToast(error);
	}

	@Test
	public void repeatedSignInAndRatingAreRefused() throws Exception {
		admin();
		// Member "1" is on the activity from the start, so the first sign-in and the first rating
		// can succeed.
		int id = publish("文明交通", 10, "1", "1");
		// The same sign-in flow runs twice, confirmed through the dialog's positive button: the
		// first succeeds and the repeat for the same member must report failure.
		for (String expected : new String[] { "签到成功！", "签到失败！" }) {
			CurrentActive current = launch(CurrentActive.class,
					new Intent(app(), CurrentActive.class).putExtra("adminSign", "sign"));
			clickRow((ListView) current.findViewById(R.id.listCurrentActive), 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast(expected);
		}
		// Rating twice with the spinner's default choice: the first succeeds and closes the
		// screen, and the second gets the already-rated toast with the screen left open.
		for (String expected : new String[] { "评价成功！", "您已评价过此活动" }) {
			final ActionDetail d = detail(id, "myAction");
			final Spinner spinner = (Spinner) d.findViewById(R.id.action_mark);
			waitFor(() -> spinner.getAdapter() != null);
			// Runs work queued on the main looper after the adapter is set, so the spinner is
			// ready before the rating is submitted.
			shadowOf(Looper.getMainLooper()).idle();
			d.findViewById(R.id.mark_submit).performClick();
			waitForToast(expected);
			assertEquals(expected.equals("评价成功！"), d.isFinishing());
		}
	}
}
