/*
 * Tests the mine tab's entries end to end: my teams, my activities, favourites, orders, QR code
 * and score, plus the network and login checks each entry makes first. Each test logs in as the
 * seeded admin or a newly signed-up volunteer and seeds activities, favourites or service records
 * through ApiClient and the app. It opens the entry with mineEntry and follows the started
 * activity with next. List checks go through titles, which waits for the row count and reads each
 * row's title, and click, which clicks a row by position. Lost network comes from clearing the
 * shadow ConnectivityManager's active network, and server failure from the proxy port property.
 */
package com.zalvolia.app.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvolia.app.StandInTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.OrderDetail;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.mine.MyCenter;
import com.zalvolia.app.ui.pointrank.PointPersonalDetail;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.xcvolunteermobile.R;

/** The mine tab's own lists and entries: teams, activities, favourites, orders, QR code, score. */
public class MyCenterTest extends StandInTest {

	/**
	 * Unlike the admin helper in ActionScreens, this returns the user, so tests can use its id as
	 * the acting admin and as a member id.
	 */
	private static UserInfo admin() throws Exception {
		UserInfo u = app().loginVerify("admin", "admin123");
		app().saveLoginInfo(u);
		return u;
	}

	/** MainActivity, mine tab shown, the given entry clicked. */
	private static MainActivity mineEntry(int entry) {
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.main_footbar_mine).performClick();
		main.findViewById(entry).performClick();
		return main;
	}

	/** Waits for the list's rows and returns the shown titles, in order. */
	private static String titles(final ListView lv, final int rows) throws Exception {
		// The adapter also counts the pull-down header and the footer, so the wait is for rows +
		// 2, and titles are read from positions 1 to rows; for 4 orders the count is 6 and
		// positions 1 to 4 are read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == rows + 2;// 下拉头与底部栏
			}
		});
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= rows; i++) {
			sb.append(i > 1 ? "|" : "").append(text(row(lv, i), R.id.news_listitem_title));
		}
		return sb.toString();
	}

	private static View row(ListView lv, int position) {
		// Builds a fresh row view each time, so its text reflects the adapter's current data for
		// that position.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void click(ListView lv, int position) {
		// The position doubles as the row id.
		lv.performItemClick(row(lv, position), position, position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** An activity of the seeded team, released with the given members. */
	private static int action(String name, int adminUid, String members) throws Exception {
		ActionTest a = new ActionTest();
		a.setName(name);
		a.setOrgid("1");
		a.setPersonlimit(10);
		int id = ApiClient.addAction(a, "" + adminUid).getId();
		ApiClient.submitAction("" + id, "2024-06-01", "1", "2", "" + adminUid, "", members, "1");
		return id;
	}

	@Test
	public void myTeamsOpenTeamDetailInMyTeamMode() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the entry only toasts and starts nothing, and restoring the
		// network lets the same click reach the login check.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = mineEntry(R.id.user_my_team);
		assertEquals(app().getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(online);
		main.findViewById(R.id.user_my_team).performClick();
		// The network is back but nobody is logged in, so the entry starts Login.
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		admin();
		main = mineEntry(R.id.user_my_team);
		MyCenter center = next(main, MyCenter.class);
		assertEquals("我的团队", text(center.getWindow().getDecorView(), R.id.myaction_head_title));
		ListView lv = (ListView) center.findViewById(R.id.frame_listview_news);
		assertEquals("阳光志愿服务队", titles(lv, 1));
		// Position 1 is the first team, since position 0 is the header.
		click(lv, 1);
		final TeamDetail detail = next(center, TeamDetail.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "阳光志愿服务队".equals(text(detail.getWindow().getDecorView(), R.id.txt_teamdetail_name));
			}
		});
		// When the detail is opened from my teams, the join button must be hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_user_join).getVisibility());
	}

	@Test
	public void myActivitiesOpenActionDetailForRating() throws Exception {
		int uid = admin().getId();
		// Only the second activity lists the admin as a member, so my activities shows just that
		// one.
		action("社区环保宣传", uid, "");
		int joined = action("敬老院陪护", uid, "" + uid);
		MyCenter center = next(mineEntry(R.id.user_my_action), MyCenter.class);
		ListView lv = (ListView) center.findViewById(R.id.frame_listview_myaction);
		assertEquals("敬老院陪护", titles(lv, 1));
		click(lv, 1);
		final ActionDetail detail = next(center, ActionDetail.class);
		assertEquals(joined, detail.getIntent().getIntExtra("id", 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The rating spinner fills with 5 choices once the detail loads; for an activity
				// opened from my activities, the rating layout shows and the join button is
				// hidden.
				return ((Spinner) detail.findViewById(R.id.action_mark)).getCount() == 5
						&& "敬老院陪护".equals(text(detail.getWindow().getDecorView(), R.id.txt_activity_title));
			}
		});
		assertEquals(View.VISIBLE, detail.findViewById(R.id.action_mark_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.action_detail_visit).getVisibility());
	}

	@Test
	public void myFavouritesOpenEachByType() throws Exception {
		int uid = admin().getId();
		int act = action("敬老院陪护", uid, "");
		// Favourite types 0 to 4 each open a different target, and the list shows them in reverse
		// of the order added.
		app().addFavorite(uid, "敬老院陪护", "" + act, "", 0);
		app().addFavorite(uid, "阳光志愿服务队", "1", "", 1);
		app().addFavorite(uid, "陈立平", "" + uid, "", 2);
		app().addFavorite(uid, "志愿服务积分规则", "30", "", 3);
		app().addFavorite(uid, "志愿者纪念T恤", "1", "", 4);
		MyCenter center = next(mineEntry(R.id.user_info_favorites), MyCenter.class);
		assertEquals("我的收藏", text(center.getWindow().getDecorView(), R.id.myaction_head_title));
		ListView lv = (ListView) center.findViewById(R.id.frame_listview_favorite);
		assertEquals("志愿者纪念T恤|志愿服务积分规则|陈立平|阳光志愿服务队|敬老院陪护", titles(lv, 5));
		String[] opened = { URLs.GET_SCORE_DETAIL + "?id=1", URLs.GET_NEWS_DETAIL + "?id=30",
				UserInfoDetail.class.getName() + uid, TeamDetail.class.getName() + "1", ActionDetail.class.getName() + act };
		for (int i = 1; i <= 5; i++) {
			click(lv, i);
			Intent it = shadowOf(center).getNextStartedActivity();
			// Intents without a component are URL views compared by data string, and the others by
			// class name plus the id extra; position 1, the type-4 favourite with id "1", must
			// open GET_SCORE_DETAIL with ?id=1.
			assertEquals(opened[i - 1], it.getComponent() == null ? it.getDataString()
					: it.getComponent().getClassName() + it.getExtras().get("id"));
		}
	}

	@Test
	public void myOrdersOpenOrderDetail() throws Exception {
		admin();
		MyCenter center = next(mineEntry(R.id.mine_order), MyCenter.class);
		assertEquals("我的订单", text(center.getWindow().getDecorView(), R.id.myaction_head_title));
		ListView lv = (ListView) center.findViewById(R.id.frame_listview_myaction);
		// The four orders in list order: position 2 has shipped and position 1 has not.
		assertEquals("志愿服务手册|星级志愿者徽章|环保帆布袋|志愿者纪念T恤", titles(lv, 4));
		click(lv, 2);
		View shipped = next(center, OrderDetail.class).getWindow().getDecorView();
		assertEquals("星级志愿者徽章|1|陈立平|河南省郑州市金水区文化路1号|已发货|中国邮政|EMS9876543210",
				text(shipped, R.id.txt_order_name) + "|" + text(shipped, R.id.txt_order_count) + "|"
						+ text(shipped, R.id.txt_order_receive) + "|" + text(shipped, R.id.txt_order_address) + "|"
						+ text(shipped, R.id.txt_order_status) + "|" + text(shipped, R.id.txt_order_expresscompany)
						+ "|" + text(shipped, R.id.txt_order_expressnumber));
		// A shipped order shows the express number row, and an unshipped one hides the express
		// company row.
		assertEquals(View.VISIBLE, shipped.findViewById(R.id.expressnumberLayout).getVisibility());
		click(lv, 1);
		View waiting = next(center, OrderDetail.class).getWindow().getDecorView();
		assertEquals("志愿服务手册|未发货", text(waiting, R.id.txt_order_name) + "|" + text(waiting, R.id.txt_order_status));
		assertEquals(View.GONE, waiting.findViewById(R.id.expresscompanyLayout).getVisibility());
	}

	@Test
	public void myQrCodeDecodesToMyId() throws Exception {
		int uid = admin().getId();
		mineEntry(R.id.mine_qrcode);
		// The QR code shows in a dialog, and its bitmap pixels go through ZXing's QRCodeReader,
		// which must decode to the user's id as text.
		ImageView img = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgqrcode);
		Bitmap bm = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px);
		assertEquals("" + uid, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void myScoreShowsMyServiceTimeAndRank() throws Exception {
		// The other volunteer gets 6 hours and the admin 2.5 on the same activity, so the admin's
		// service-time rank is 2.
		int other = signUp("lihua", "李华").getId();
		int uid = admin().getId();
		int act = action("敬老院陪护", uid, uid + "," + other);
		ApiClient.addRecord("" + act, "" + uid, "2.5", "" + uid);
		ApiClient.addRecord("" + act, "" + other, "6", "" + uid);
		final View score = next(mineEntry(R.id.mine_score), PointPersonalDetail.class).getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2.5 小时".equals(text(score, R.id.txt_user_servicetime));
			}
		});
		// The name line shows the account name.
		assertEquals("admin|2", text(score, R.id.txt_user_name) + "|" + text(score, R.id.txt_user_servicetime_rank));
	}

	@Test
	public void entriesAskForNetworkAndLoginAndListsReportFailures() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = mineEntry(R.id.user_info_favorites);
		// Each of these entries checks the network first and only toasts; resetting before each
		// click makes the assertion read that click's toast.
		for (int entry : new int[] { R.id.user_info_favorites, R.id.mine_order, R.id.mine_qrcode }) {
			ShadowToast.reset();
			main.findViewById(entry).performClick();
			assertEquals(app().getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		}
		main.findViewById(R.id.mine_score).performClick();// 积分只查登录
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(cm).setActiveNetworkInfo(online);
		main.findViewById(R.id.mine_order).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// 没有订单的志愿者：列表为空
		signUp("lihua", "李华");
		final MyCenter center = next(mineEntry(R.id.mine_order), MyCenter.class);
		// The footer text is found through the list view, and an order list with no rows shows the
		// no-data text there.
		final View foot = center.findViewById(R.id.frame_listview_myaction);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "暂无数据".equals(text(foot, R.id.listview_foot_more));
			}
		});
		// 服务器连不上：提示出错
		System.setProperty("http.proxyPort", "1");
		ShadowToast.reset();
		next(mineEntry(R.id.user_my_action), MyCenter.class);
		waitForToast(app().getString(R.string.socket_exception_error));
	}
}
