/*
 * Shared helpers for the activity screen tests: logging in as the seeded admin, creating and
 * publishing activities through ApiClient, opening home grid or mine tab entries, and driving list
 * rows, the selection popup, scrolling and the pull-down gesture. Every row and popup helper waits
 * until the adapter really holds data before acting, because the screens fill their lists from
 * background requests. Test classes extend it to call these statics next to the launch and wait
 * methods inherited from StandInTest.
 */
package com.zalvolia.app.action;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.os.Looper;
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
import com.zalvolia.app.ui.action.SaveAction;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.widget.ShowPopupWindow;
import com.zalvolia.xcvolunteermobile.R;

/** 活动各界面测试共用的操作：登录、造数据、点首页或"我的"入口、点列表行、下拉刷新 */
abstract class ActionScreens extends StandInTest {

	/** 以种子管理员(管理种子团队1)登录 */
	static void admin() throws Exception {
		// The user returned by loginVerify is saved as the app's login, so screens launched
		// afterwards see a logged-in admin.
		app().saveLoginInfo(app().loginVerify("admin", "admin123"));
	}

	/** 管理员以团队1新建一个正在进行的活动(不发布)，返回编号 */
	static int create(String name, int limit) throws Exception {
		// A window from 2020 to 2099 keeps the activity in progress whenever the tests run.
		return create(name, limit, "2020-01-01 09:00", "2099-12-31 17:00");
	}

	static int create(String name, int limit, String start, String end) throws Exception {
		ActionTest a = new ActionTest();
		a.setName(name);
		a.setOrgid("1");
		a.setPersonlimit(limit);
		a.setStarttime(start);
		a.setEndtime(end);
		// The id of the returned bean is the new activity's number, which callers pass on as an
		// intent extra or an ApiClient argument.
		return ApiClient.addAction(a, "1").getId();
	}

	/** 新建并发布(所有团队可参加)，members 为发布时直接加入的成员编号 */
	static int publish(String name, int limit, String isapp, String members) throws Exception {
		int id = create(name, limit);
		// The remaining arguments are fixed values shared by all callers; only isapp and members
		// vary.
		ApiClient.submitAction(String.valueOf(id), "2030-05-01", isapp, "2", "1", "", members, "1");
		return id;
	}

	static MainActivity home(int entry) {
		MainActivity main = launch(MainActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.main_gvmodem);
		// performItemClick needs a row view, so getView with a null convert view builds a fresh
		// one, and the entry index doubles as position and id.
		grid.performItemClick(grid.getAdapter().getView(entry, null, grid), entry, entry);
		return main;
	}

	/** 打开"我的"页并点其中(显示着的)入口 */
	static MainActivity mine(int entryId) {
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.main_footbar_mine).performClick();
		// Fails at once if the entry is hidden for the current user, instead of clicking a view
		// nobody could see.
		assertTrue(main.findViewById(entryId).isShown());
		main.findViewById(entryId).performClick();
		return main;
	}

	/** 等列表第 position 行有了数据后点它 */
	static void clickRow(final ListView lv, final int position) throws Exception {
		// An adapter alone is not enough, because it can exist before its data arrives; the row
		// must exist and hold a non-null item.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position
				&& lv.getAdapter().getItem(position) != null);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** 发布页在后台取回团队成员和团队列表后，选择弹窗才有内容 */
	static void waitForPickers(final SaveAction save) throws Exception {
		// Reads SaveAction's private teamList and teamMemberList by reflection; the team list must
		// be set and the member list non-empty.
		waitFor(() -> ReflectionHelpers.getField(save, "teamList") != null
				&& !((List<?>) ReflectionHelpers.getField(save, "teamMemberList")).isEmpty());
	}

	/** 点开选择弹窗，勾选第 row 行后确定 */
	static void pick(Activity screen, int field, int row) throws Exception {
		screen.findViewById(field).performClick();
		View pop = ShowPopupWindow.initView();
		clickRow((ListView) pop.findViewById(R.id.pop_list), row);
		pop.findViewById(R.id.pop_sure).performClick();
	}

	static void waitForCount(final ListView lv, final int count) throws Exception {
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 滚到底部(最后一行是页脚)，列表的滚动监听收到停止滚动 */
	static void scrollToEnd(AbsListView lv) {
		// Selecting the last index, which is the footer row, scrolls to the bottom, and idling the
		// looper lets the layout pass run.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's private scroll listener is called directly with SCROLL_STATE_IDLE, so the
		// screen's end-of-list handling runs as if a real scroll had stopped.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 手指从顶部向下拖出头部后松开 */
	static void pull(View lv) {
		shadowOf(Looper.getMainLooper()).idle();
		// All events share one timestamp; the moves go from y 20 to 600 in 20 px steps, 30 events,
		// so ACTION_UP ends a 600 px drag from the top.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 20; y <= 600; y += 20) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** 顶部新数据提示(NewDataToast)的文字 */
	static String newDataToast() {
		// Returns null when no toast has been shown; otherwise reads the new_data_toast_message
		// text from the latest toast's view.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.new_data_toast_message)).getText().toString();
	}
}
