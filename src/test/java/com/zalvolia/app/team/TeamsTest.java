/*
 * Checks the team screens end to end: browsing and paging the team list, TeamCenter's match mode,
 * joining a team from its detail or from a recruitment post, editing team info through the address
 * picker, creating a team, and screens that get no data. Each test reaches its screens through the
 * TeamJobs helpers and then checks the server side through app() or ApiClient. seededTeam is the
 * shared path to the detail of the team named SEEDED, found as the only team in a three-row list.
 */
package com.zalvolia.app.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.mine.MyCenter;
import com.zalvolia.app.ui.team.AddTeam;
import com.zalvolia.app.ui.team.EditTeamInfo;
import com.zalvolia.app.ui.team.TeamCenter;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.team.TeamMember;
import com.zalvolia.app.ui.team.TeamRecruit;
import com.zalvolia.app.ui.team.TeamRecruitDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.xcvolunteermobile.R;

public class TeamsTest extends TeamJobs {

	/**
	 * The team present before any test adds one; being the oldest it comes last once newer teams
	 * exist.
	 */
	private static final String SEEDED = "阳光志愿服务队";

	@Test
	public void browseTeams() throws Exception {
		// 20 new teams plus the seeded one make 21, one more than the first page holds.
		for (int i = 1; i <= 20; i++) {
			ApiClient.addTeam("团队" + i, "1", "0371-1", "t@x.cn", "联系人", "郑州", "简介");
		}
		TeamCenter center = home(TEAM_CENTER, TeamCenter.class);
		PullToRefreshListView lv = (PullToRefreshListView) center.findViewById(R.id.frame_listview_team);
		// Teams are listed newest first, so the last one added is on row 1.
		waitForRows(lv, 22);// 头部 + 20行 + 底部
		assertEquals("团队20", ((Team) lv.getItemAtPosition(1)).getName());
		scrollToEnd(lv);
		// 23 rows are the header, all 21 teams and the footer.
		waitForRows(lv, 23);
		assertEquals(SEEDED, ((Team) lv.getItemAtPosition(21)).getName());
		ApiClient.addTeam("新团队", "1", "0371-1", "t@x.cn", "联系人", "郑州", "简介");
		// The refresh must show only the first page again, so the count drops back to 22 with the
		// new team on top.
		pullToRefresh(lv);
		waitForRows(lv, 22);
		assertEquals("新团队", ((Team) lv.getItemAtPosition(1)).getName());
		// The toast uses its own view, whose message counts the teams added since the last load,
		// here 1.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.new_data_toast_message);
		assertEquals("1 条新数据", toast.getText().toString());
		View head = lv.getAdapter().getView(0, null, lv);// 刷新后头部多了"最近更新"一行，仍须整个藏起来
		// Both measure specs of 0 are UNSPECIFIED, so the head reports its full natural height
		// unless it is hidden.
		head.measure(0, 0);
		assertEquals(0, head.getMeasuredHeight());

		tapRow(lv, 1);
		TeamDetail detail = next(center, TeamDetail.class);
		waitForText(detail, R.id.txt_teamdetail_name, "新团队");
		assertEquals("陈立平", text(detail, R.id.txt_teamdetail_username));
		detail.findViewById(R.id.team_member).performClick();
		TeamMember members = next(detail, TeamMember.class);
		ListView ml = (ListView) members.findViewById(R.id.team_member_list);
		waitForRows(ml, 1);
		assertEquals("陈立平", ml.getItemAtPosition(0));
		tapRow(ml, 0);
		UserInfoDetail user = next(members, UserInfoDetail.class);
		// The user detail loads after its own request, so both fields are waited for rather than
		// read at once.
		waitForText(user, R.id.txt_user_detail_phone, "13800000001");
		waitForText(user, R.id.txt_user_name, "admin");

		// 匹配模式：按传入的用户和服务意向列出，显示匹配标题和下一步按钮
		center = launch(TeamCenter.class, new Intent().putExtra("isMatchTeam", "true").putExtra("userId", 1)
				.putExtra("strService", "暑期"));
		assertEquals(View.VISIBLE, center.findViewById(R.id.ic_team_center_next).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.main_head_team_title_match).getVisibility());
		lv = (PullToRefreshListView) center.findViewById(R.id.frame_listview_team);
		// 3 rows mean a single matching team between header and footer.
		waitForRows(lv, 3);
		assertEquals("暑期助学支教志愿者招募", ((Team) lv.getItemAtPosition(1)).getTeamtitle());
	}

	@Test
	public void joinTeam() throws Exception {
		TeamDetail detail = seededTeam();
		// With nobody logged in, joining sends the user to Login instead of sending a request.
		detail.findViewById(R.id.btn_user_join).performClick();
		next(detail, Login.class);

		signUp("wang", "王小明");
		detail = seededTeam();
		detail.findViewById(R.id.btn_user_join).performClick();
		waitForToast("申请已提交，等待审核");
		next(detail, MainActivity.class);
		// The pending request lands in team 1's list of unreviewed join requests.
		UserInfo request = app().getUnauditJoinTeamList(1).getUserslist().get(0);
		assertEquals("王小明", request.getName());
		assertEquals(SEEDED, request.getTeamname());
	}

	@Test
	public void editMyTeam() throws Exception {
		signUp("wang", "王小明");
		TeamDetail detail = seededTeam();
		detail.findViewById(R.id.team_info_edit).performClick();
		// A logged-in user who is not the team admin only gets a toast; no edit screen starts.
		assertEquals("只有当前团队管理员才能修改团队信息！！", ShadowToast.getTextOfLatestToast());

		// Logging in as admin, who manages the seeded team, makes the edit button work.
		app().saveLoginInfo(app().loginVerify("admin", "admin123"));
		detail = seededTeam();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.team_info_edit).getVisibility());
		detail.findViewById(R.id.team_info_edit).performClick();
		EditTeamInfo edit = next(detail, EditTeamInfo.class);
		assertEquals("陈立平", text(edit, R.id.edit_team_contrantname));
		// An empty contact name is rejected on submit before any request is sent.
		type(edit, R.id.edit_team_contrantname, "");
		edit.findViewById(R.id.edit_team_info_submit).performClick();
		assertEquals("请输入负责人姓名", ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.edit_team_address).performClick();
		// The picker's returned address must also have been written into the edit screen's address
		// field.
		String address = pickAddress(edit, "花园路8号");
		assertTrue(address.endsWith("花园路8号"));
		assertEquals(address, text(edit, R.id.edit_team_address));
		type(edit, R.id.edit_team_contrantname, "李娜");
		type(edit, R.id.edit_team_phone, "0371-99990000");
		edit.findViewById(R.id.edit_team_info_submit).performClick();
		waitForToast("修改成功!");
		assertTrue(edit.isFinishing());
		// The finished edit screen's result is handed back so the detail reloads and shows the new
		// values.
		returnResult(detail, edit);
		waitForText(detail, R.id.txt_teamdetail_createperson, "李娜");
		assertEquals("0371-99990000", text(detail, R.id.txt_team_detail_phone));
		assertEquals(address, text(detail, R.id.txt_team_location));
	}

	@Test
	public void createTeam() throws Exception {
		UserInfo me = signUp("wang", "王小明");
		MyCenter myTeams = next(tab(R.id.main_footbar_mine, R.id.user_my_team), MyCenter.class);
		myTeams.findViewById(R.id.add_team).performClick();
		AddTeam add = next(myTeams, AddTeam.class);
		// Submitting an empty form stops at the first missing field, the team name.
		add.findViewById(R.id.add_team_submit).performClick();
		assertEquals("请输入团队名称", ShadowToast.getTextOfLatestToast());

		type(add, R.id.team_name, "绿色家园环保社");
		type(add, R.id.team_contrant, "王小明");
		type(add, R.id.team_phone, "13800000000");
		type(add, R.id.team_email, "green@x.cn");
		type(add, R.id.team_address, "郑州市中原区");
		type(add, R.id.team_intro, "河道清洁");
		add.findViewById(R.id.add_team_submit).performClick();
		waitForToast("注册团队成功!");
		assertTrue(add.isFinishing());
		// The new team must have its creator as admin and as its first member.
		Team team = app().getTeamByUserId(String.valueOf(me.getId())).getTeamlist().get(0);
		assertEquals("绿色家园环保社", team.getName());
		assertEquals(String.valueOf(me.getId()), team.getAdmin());
		assertEquals(me.getId(), ApiClient.getTeamMemberList(team.getId()).get(0).getId());
	}

	@Test
	public void teamRecruitment() throws Exception {
		signUp("wang", "王小明");
		TeamRecruit recruit = home(TEAM_RECRUIT, TeamRecruit.class);
		assertEquals("团队招募", text(recruit, R.id.main_head_title));
		PullToRefreshListView lv = (PullToRefreshListView) recruit.findViewById(R.id.frame_listview_team);
		// 5 rows mean 3 recruitment posts between header and footer; row 3 is the third post.
		waitForRows(lv, 5);
		tapRow(lv, 3);
		TeamRecruitDetail detail = next(recruit, TeamRecruitDetail.class);
		waitForText(detail, R.id.txt_teamrecruit_title, "敬老院陪护志愿者招募");
		assertEquals("20", text(detail, R.id.txt_teamrecruit_count));
		assertEquals("年满18周岁，有耐心，周末有空", text(detail, R.id.txt_teamrecruit_if));
		detail.findViewById(R.id.btn_user_join).performClick();
		waitForToast("申请已提交，等待审核");
		// Joining from the post files a pending request for the seeded team.
		assertEquals(SEEDED, app().getUnauditJoinTeamList(1).getUserslist().get(0).getTeamname());
	}

	@Test
	public void teamScreensWithoutData() throws Exception {
		// No team has id 99, so the detail can only show its no-data toast.
		Intent missing = new Intent().putExtra("id", "99");
		launch(TeamDetail.class, missing);
		waitForToast("该团队暂无信息。。。");

		// Port 1 has nothing listening, so every request through the proxy fails.
		System.setProperty("http.proxyPort", "1");// 服务器连不上
		TeamCenter center = home(TEAM_CENTER, TeamCenter.class);
		waitForToast(string(R.string.socket_exception_error));
		// Only the header and footer remain when the first load fails.
		assertEquals(2, ((ListView) center.findViewById(R.id.frame_listview_team)).getCount());
	}

	/** Home → team centre → the seeded team's detail, loaded. */
	private static TeamDetail seededTeam() throws Exception {
		TeamCenter center = home(TEAM_CENTER, TeamCenter.class);
		ListView lv = (ListView) center.findViewById(R.id.frame_listview_team);
		// With no teams added, the list holds just header, SEEDED and footer.
		waitForRows(lv, 3);
		tapRow(lv, 1);
		TeamDetail detail = next(center, TeamDetail.class);
		waitForText(detail, R.id.txt_teamdetail_name, SEEDED);
		return detail;
	}
}
