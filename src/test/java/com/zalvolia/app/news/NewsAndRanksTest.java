/*
 * Checks the policy-news, showcase, top-volunteer, top-team and service-hour rank screens, each
 * opened from a new MainActivity by clicking a home-grid cell. The helpers form a chain: fromHome
 * builds the target screen, rows polls until a ListView's adapter count (header and footer
 * included) and first title match, and open plus fetch click a row and read the page behind the
 * ACTION_VIEW intent it sends. offline changes the JVM-wide http.proxyPort property, so a test
 * that cuts the network must restore it before fetching again. volunteer, serve and
 * twelveVolunteers create accounts and service hours through app() and ApiClient before a rank
 * screen is opened, so the first page already reflects them.
 */
package com.zalvolia.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.app.StandInTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.ui.PolicyDynamic;
import com.zalvolia.app.ui.elegant.ElegantShow;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.pointrank.PointPersonalDetail;
import com.zalvolia.app.ui.pointrank.PointTeamDetail;
import com.zalvolia.app.ui.pointrank.PointsRank;
import com.zalvolia.app.ui.team.TeamMember;
import com.zalvolia.xcvolunteermobile.R;

/** 政策动态、风采展示、优秀志愿者/团队、服务时长排名：都从首页九宫格进入 */
public class NewsAndRanksTest extends StandInTest {

	/** 点首页九宫格第i项，建出它启动的界面 */
	private static <T extends Activity> T fromHome(int i, Class<T> screen) {
		MainActivity main = launch(MainActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.main_gvmodem);
		// Passing i as both position and id means the grid's click listener gets the same index
		// whichever one it reads.
		grid.performItemClick(grid.getChildAt(i), i, i);
		return next(main, screen);
	}

	private static View root(Activity screen) {
		// Searching from the decor view reaches every view in the window, including list footers
		// such as listview_foot_more that callers read by id.
		return screen.getWindow().getDecorView();
	}

	/** 等root中的列表(连同头部和底部)有n行，且第1行的标题为first(null不比较) */
	private static ListView rows(final View root, final int listId, final int n, final String first) throws Exception {
		// The count comes from the adapter and so includes header and footer, e.g. 20 news items
		// on the first page give 22. The title is read from row 1 because row 0 is the header.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = (ListView) root.findViewById(listId);
				return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == n
						&& (first == null || first.equals(text(lv, 1, R.id.news_listitem_title)));
			}
		});
		// The list is looked up again after the wait because the value found inside the Callable
		// does not leave it.
		return (ListView) root.findViewById(listId);
	}

	private static View row(ListView lv, int pos) {
		// No convertView is passed, so every call builds a new detached row; both clicks and text
		// checks use that view instead of whatever is on screen.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String text(ListView lv, int pos, int id) {
		return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 点第pos行，返回界面以ACTION_VIEW打开的地址 */
	private static String open(Activity screen, ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, pos);
		// getNextStartedActivity removes the intent it returns, so each call to open sees only the
		// activity started by its own click.
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	/** 经代理取回地址的内容 */
	private static String fetch(String url) throws Exception {
		// The connection reads the proxy system properties, so this goes through whatever port
		// offline last set.
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8");
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body would make it throw NoSuchElementException.
		String text = in.useDelimiter("\\A").next();
		in.close();
		return text;
	}

	/** 列表停在第i行 */
	private static void show(ListView lv, int i) {
		lv.setSelection(i);
		// setSelection only records the position; measuring and laying out at the list's current
		// size builds the children for row i before any scroll or touch event is sent.
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
	}

	/** 只重新排列行、不重新测量：数据变了却没通知列表时抛异常 */
	private static void relayout(ListView lv) {
		// Calling the protected layoutChildren by reflection runs only the child pass; ListView
		// throws IllegalStateException there when the adapter's count changed without
		// notifyDataSetChanged, which is what the callers check after switching pages or during a
		// refresh.
		ReflectionHelpers.callInstanceMethod(lv, "layoutChildren");
	}

	/** 滑到底部停下 */
	private static void scrollToEnd(ListView lv) {
		// The last adapter position is the footer row, so the footer ends up on screen.
		show(lv, lv.getAdapter().getCount() - 1);
		// mOnScrollListener is the private AbsListView field that holds the listener the screen
		// set; telling it the scroll went idle with the footer showing is what the screens answer
		// by loading the next page.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 手指从列表顶部往下拉过头部高度再松开 */
	private static void pull(ListView lv) {
		show(lv, 0);
		long t = SystemClock.uptimeMillis();
		// Y positions in pixels at 100 ms steps: DOWN at 10, moves down to 2000, then UP at 2000
		// with no further movement, a drag far beyond any header height.
		int[] ys = { 10, 40, 80, 120, 400, 2000, 2000 };
		for (int k = 0; k < ys.length; k++) {
			// The first event is DOWN, the last is UP and every event between is MOVE.
			int act = k == 0 ? MotionEvent.ACTION_DOWN : k == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the down time t and x = 100, so the list treats them as one
			// vertical gesture.
			lv.onTouchEvent(MotionEvent.obtain(t, t + k * 100, act, 100, ys[k], 0));
		}
	}

	/** 断网(代理指向不通的端口)或恢复 */
	private void offline(boolean off) {
		// Nothing listens on port 1, so every connection made through the proxy fails; false
		// points it back at server's port.
		System.setProperty("http.proxyPort", off ? "1" : String.valueOf(server.port()));
	}

	/** 新注册的志愿者的编号 */
	private static int volunteer(String account) throws Exception {
		// The password must match the one given to loginVerify below; the account also becomes the
		// display name, e.g. rank3 turns into the title 志愿者rank3 that the rank screens show.
		app().register(account, "pw123456", "110101199001011234", "志愿者" + account, null, "13800000000", "金水区", "0", "3");
		return app().loginVerify(account, "pw123456").getId();
	}

	/** 管理员为团队teamId办一个活动，把志愿者直接拉进来，ids[k]记hours[k]小时 */
	private static void serve(String teamId, int[] ids, String... hours) throws Exception {
		// Actions and records are created in the admin's name, so the admin account is logged in
		// first to get its id.
		String admin = String.valueOf(app().loginVerify("admin", "admin123").getId());
		ActionTest a = new ActionTest();
		a.setName("社区服务");
		a.setOrgid(teamId);
		a.setPersonlimit(50);
		// addAction returns the created action, whose id the submit call and each record then
		// refer to.
		String act = String.valueOf(ApiClient.addAction(a, admin).getId());
		StringBuilder inner = new StringBuilder();
		// Builds a comma-separated list with a trailing comma, e.g. ids {5, 9} give "5,9,".
		for (int id : ids) {
			inner.append(id).append(',');
		}
		ApiClient.submitAction(act, null, "1", "2", admin, null, inner.toString(), teamId);
		for (int k = 0; k < ids.length; k++) {
			// ids and hours are paired by index, so hours needs at least as many entries as ids;
			// each record must answer 添加成功 or the test stops here.
			assertEquals("添加成功", ApiClient.addRecord(act, String.valueOf(ids[k]), hours[k], admin).getMessage());
		}
	}

	/** 11个新志愿者，连同管理员共12人；rank7记8小时、rank3记5小时 */
	private static void twelveVolunteers() throws Exception {
		// Accounts rank0 to rank10 are created; only rank3 and rank7 get hours, so the rank list
		// has 10 people on its first page and 2 more after loading.
		int[] ids = new int[11];
		for (int k = 0; k < ids.length; k++) {
			ids[k] = volunteer("rank" + k);
		}
		serve("1", new int[] { ids[3], ids[7] }, "5", "8");
	}

	@Test
	public void policyNews() throws Exception {
		PolicyDynamic screen = fromHome(4, PolicyDynamic.class);
		// views is the screen's private list of tab pages; page 0 belongs to the first tab.
		List<View> pages = ReflectionHelpers.getField(screen, "views");
		View page = pages.get(0);
		// 政策通知(129)：23条，每页20条，新的在前；滚到底加载其余3条
		ListView lv = rows(page, R.id.frame_listview_newsdynamic, 22, "志愿服务时长认定标准");
		// load_more stays in the footer while more pages remain on the server.
		assertEquals(screen.getString(R.string.load_more), text(page, R.id.listview_foot_more));
		// 加载更多失败后再滚到底：还是加载这一页
		offline(true);
		scrollToEnd(lv);
		waitForToast("网络异常，连接超时");
		offline(false);
		scrollToEnd(lv);
		// 25 rows are the header, all 23 items and the footer.
		rows(page, R.id.frame_listview_newsdynamic, 25, null);
		// Row 23 is the last item, the oldest, since newer items come first.
		assertEquals("关于开展2024年志愿服务星级认定的通知", text(lv, 23, R.id.news_listitem_title));
		assertEquals(screen.getString(R.string.load_full), text(page, R.id.listview_foot_more));
		// 滚动之后下拉刷新：重新显示第一页
		pull(lv);
		// After scrolling, a refresh must drop the loaded second page and show 22 rows again.
		rows(page, R.id.frame_listview_newsdynamic, 22, "志愿服务时长认定标准");
		// 其他三个页卡各显示自己类别(130-132)的新闻
		int[] tabs = { R.id.text2, R.id.text3, R.id.text4 };
		String[] first = { "阳光志愿服务队暑期支教启动", "留守儿童迎来大学生支教老师", "星级志愿者评定标准" };
		int[] counts = { 5, 5, 4 };
		for (int k = 0; k < 3; k++) {
			screen.findViewById(tabs[k]).performClick();
			// The list of the page being left is kept so its layout can still be checked after the
			// new page has loaded.
			ListView left = lv;
			// Pages 1 to 3 belong to tabs text2 to text4; a count of 5 rows means 3 items plus
			// header and footer.
			lv = rows(pages.get(k + 1), R.id.frame_listview_newsdynamic, counts[k], first[k]);
			relayout(left); // 离开的页卡仍能排列
		}
		// 点一行：打开替代服务器上这条新闻的页面
		String news = fetch(open(screen, lv, 2));
		assertTrue(news, news.contains("<h1>志愿服务积分规则</h1>") && news.contains("每服务一小时记一积分，积分可兑换礼品。"));
	}

	@Test
	public void showcase() throws Exception {
		ElegantShow screen = fromHome(5, ElegantShow.class);
		// Grid cell 5 opens the showcase, which first lists personal stories.
		ListView lv = rows(root(screen), R.id.frame_listview_pointrank, 4, "赵敏：山区孩子的知心姐姐");
		pull(lv);
		relayout(lv); // 刷新中列表仍能排列
		lv = rows(root(screen), R.id.frame_listview_pointrank, 4, "赵敏：山区孩子的知心姐姐");
		String news = fetch(open(screen, lv, 3));
		assertTrue(news, news.contains("<h1>王晓燕：陪伴是最长情的告白</h1>") && news.contains("坚持八年每周探望独居老人。"));
		// The team footer button swaps the same list over to team stories.
		screen.findViewById(R.id.footbar_team_elegant).performClick();
		lv = rows(root(screen), R.id.frame_listview_pointrank, 4, "爱心助学团风采");
		assertTrue(fetch(open(screen, lv, 1)).contains("资助贫困学生二百余名。"));
	}

	@Test
	public void topVolunteersAndTeams() throws Exception {
		int a = volunteer("top_a"), b = volunteer("top_b");
		// top_b is set as the new team's admin, which also makes it a member counted in the team
		// ranking.
		ApiClient.addTeam("绿色家园环保社", String.valueOf(b), "0371-1", "g@x.example", "王", "郑州", "环保");
		// top_b gets more hours than top_a, so it must rank above top_a on the next screen.
		serve("1", new int[] { a, b }, "3", "7.5");
		ElegantShow screen = fromHome(6, ElegantShow.class);
		ListView lv = rows(root(screen), R.id.frame_listview_pointrank, 4, "志愿者top_b");
		assertEquals("志愿者top_a", text(lv, 2, R.id.news_listitem_title));
		// 刷新失败：提示出错，原来的行仍能打开
		offline(true);
		pull(lv);
		waitForToast("加载数据出错");
		offline(false);
		// Row 1 still opens top_b's page after the failed refresh, so a failed load must not clear
		// the rows already shown.
		assertTrue(fetch(open(screen, lv, 1)).contains("<h1>志愿者top_b</h1>"));
		assertEquals("优秀志愿者", text(root(screen), R.id.main_head_title));
		// In this mode the personal footer button is not shown as selected.
		assertTrue(!screen.findViewById(R.id.footbar_person_elegant).isSelected());
		// 团队按成员时长之和排名：top_b所在的绿色家园排第一
		screen = fromHome(7, ElegantShow.class);
		lv = rows(root(screen), R.id.frame_listview_pointrank, 3, "绿色家园环保社");
		// The 7.5 hours are top_b's even though the activity belonged to team 1, so a team's total
		// comes from its members' records wherever they served.
		assertEquals("7.5 小时", text(lv, 1, R.id.news_listitem_date));
		assertTrue(fetch(open(screen, lv, 1)).contains("<h1>绿色家园环保社</h1>"));
		assertEquals("优秀团队", text(root(screen), R.id.main_head_title));
		screen.findViewById(R.id.footbar_team_elegant).performClick();
		assertEquals("风采展示", text(root(screen), R.id.main_head_title));
	}

	@Test
	public void personRank() throws Exception {
		twelveVolunteers();
		PointsRank screen = fromHome(8, PointsRank.class);
		// 每页10人，按服务时长排序
		ListView lv = rows(root(screen), R.id.frame_listview_pointrank, 12, "第1名  志愿者rank7");
		// The author field shows the hours and the date field shows the district given at
		// registration.
		assertEquals("8 小时|金水区", text(lv, 1, R.id.news_listitem_author) + "|" + text(lv, 1, R.id.news_listitem_date));
		assertEquals("第2名  志愿者rank3", text(lv, 2, R.id.news_listitem_title));
		assertEquals(screen.getString(R.string.load_more), text(root(screen), R.id.listview_foot_more));
		// Row 2 is rank3, so the detail must show rank3's data.
		lv.performItemClick(row(lv, 2), 2, 2);
		final PointPersonalDetail detail = next(screen, PointPersonalDetail.class);
		// The detail screen fills its fields after its own request, so the check waits for the
		// hours.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root(detail), R.id.txt_user_servicetime).equals("5 小时");
			}
		});
		assertEquals("rank3", text(root(detail), R.id.txt_user_name));
		assertEquals("2", text(root(detail), R.id.txt_user_servicetime_rank));
	}

	@Test
	public void personRankPagingWindow() throws Exception {
		twelveVolunteers();
		PointsRank screen = fromHome(8, PointsRank.class);
		View root = root(screen);
		ListView lv = rows(root, R.id.frame_listview_pointrank, 12, "第1名  志愿者rank7");
		// 滚到底：加载最后2人，底部显示"已加载全部"
		scrollToEnd(lv);
		// 14 rows are the header, all 12 people and the footer.
		rows(root, R.id.frame_listview_pointrank, 14, null);
		assertEquals("第12名  志愿者rank10", text(lv, 12, R.id.news_listitem_title));
		assertEquals(screen.getString(R.string.load_full), text(root, R.id.listview_foot_more));
		// 切到团队再切回：从第一页重新显示
		screen.findViewById(R.id.main_footbar_team).performClick();
		// The team tab starts with 3 rows, one team between header and footer.
		rows(root, R.id.frame_listview_pointrank, 3, "阳光志愿服务队");
		screen.findViewById(R.id.main_footbar_personal).performClick();
		// Coming back must start again from the first page of 10, not keep the 12 already loaded.
		lv = rows(root, R.id.frame_listview_pointrank, 12, "第1名  志愿者rank7");
		// 滚动之后下拉刷新：还是第一页
		scrollToEnd(lv);
		rows(root, R.id.frame_listview_pointrank, 14, null);
		pull(lv);
		rows(root, R.id.frame_listview_pointrank, 12, "第1名  志愿者rank7");
	}

	@Test
	public void teamRankMovesWithHours() throws Exception {
		int a = volunteer("team_a");
		ApiClient.addTeam("绿色家园环保社", String.valueOf(a), "0371-1", "g@x.example", "王", "郑州", "环保");
		PointsRank screen = fromHome(8, PointsRank.class);
		screen.findViewById(R.id.main_footbar_team).performClick();
		// The new team is already listed, though without hours it does not come first.
		ListView lv = rows(root(screen), R.id.frame_listview_pointrank, 4, "阳光志愿服务队");
		// 新团队成员记了时长，下拉刷新后排到第一
		serve("2", new int[] { a }, "4");
		pull(lv);
		rows(root(screen), R.id.frame_listview_pointrank, 4, "绿色家园环保社");
		// The new team must show the 4 hours just recorded after the refresh.
		assertEquals("4 小时", text(lv, 1, R.id.news_listitem_date));
		lv.performItemClick(row(lv, 1), 1, 1);
		final PointTeamDetail detail = next(screen, PointTeamDetail.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root(detail), R.id.txt_teamdetail_name).equals("绿色家园环保社");
			}
		});
		assertEquals("1", text(root(detail), R.id.txt_team_detail_rank));
		detail.findViewById(R.id.team_member).performClick();
		TeamMember members = next(detail, TeamMember.class);
		ListView list = rows(root(members), R.id.team_member_list, 1, null);
		// The member list's items are plain names, not beans, so the adapter item compares
		// directly with the display name.
		assertEquals("志愿者team_a", list.getAdapter().getItem(0));
	}

	@Test
	public void serverDown() throws Exception {
		// With the server stopped every request fails, so each screen below must show its empty or
		// error state.
		server.stop();
		// 新闻加载出错：提示网络异常，列表显示无数据
		final PolicyDynamic policy = fromHome(4, PolicyDynamic.class);
		waitForToast("网络异常，连接超时");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root(policy), R.id.listview_foot_more).equals(policy.getString(R.string.load_empty));
			}
		});
		// 切到别的页卡再切回：第一页的列表只有一个底部
		policy.findViewById(R.id.text2).performClick();
		policy.findViewById(R.id.text1).performClick();
		List<View> pages = ReflectionHelpers.getField(policy, "views");
		// Going back to the first tab must not add another footer, so exactly one remains.
		assertEquals(1, ((ListView) pages.get(0).findViewById(R.id.frame_listview_newsdynamic)).getFooterViewsCount());
		// 风采展示取不到时加载圈消失
		final ElegantShow show = fromHome(5, ElegantShow.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return show.findViewById(R.id.rank_progress).getVisibility() == View.GONE;
			}
		});
		// 排名取不到时是空列表
		final PointsRank rank = fromHome(8, PointsRank.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root(rank), R.id.listview_foot_more).equals(rank.getString(R.string.load_empty));
			}
		});
	}
}
