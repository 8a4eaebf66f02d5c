/*
 * Shared user actions for the team tests: opening screens from the home grid or a footer tab,
 * waiting until lists or text reach expected values, scrolling and pulling lists, and passing
 * activity results back by hand. Every waiting helper polls through waitFor with a Callable, so
 * assertions made after it run only once the asynchronous load has reached that state. home and
 * tab launch a new MainActivity on each call, so every path starts from a fresh home screen.
 */
package com.zalvolia.app.team;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.app.StandInTest;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.user.ChangeAddressActivity;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.xcvolunteermobile.R;

/** What the team, volunteer and review tests do as a user: tap, wait, pull, scroll, return results. */
abstract class TeamJobs extends StandInTest {

	/** Home grid entries */
	static final int TEAM_CENTER = 1, TEAM_RECRUIT = 2, VOLUNTEERS = 3;

	/** Starts the app, taps a home grid entry and builds the screen it starts. */
	static <T extends Activity> T home(int entry, Class<T> screen) {
		MainActivity main = launch(MainActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.main_gvmodem);
		// Position and id are both the entry index, so the listener gets the same value whichever
		// it reads.
		grid.performItemClick(grid.getChildAt(entry), entry, entry);
		return next(main, screen);
	}

	/** Starts the app, opens the footer tab and taps one of its entries. */
	static MainActivity tab(int footer, int entry) {
		MainActivity main = launch(MainActivity.class, null);
		// The footer tab is clicked first so that the entry's view belongs to the tab that is now
		// shown.
		main.findViewById(footer).performClick();
		main.findViewById(entry).performClick();
		return main;
	}

	/** Builds the screen that the given one starts after a reply from the stand-in. */
	static <T extends Activity> T nextLater(final Activity from, Class<T> screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued, so next can still take it once
				// an activity has been started.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from, screen);
	}

	static void tapRow(ListView lv, int position) {
		// A new detached row view is built for the click, so the tap does not depend on which rows
		// are on screen.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Waits until the list shows the given number of rows (header and footer included). */
	static void waitForRows(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count includes header and footer rows, so callers add 2 to the number of
				// items when the list has both.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
			}
		});
	}

	static void waitForText(Activity screen, int id, final String text) throws Exception {
		// The view is looked up once before waiting, so it must already exist in the screen's
		// layout; only its text may arrive later.
		final TextView view = (TextView) screen.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Scrolls to the list's footer and lets it go. */
	static void scrollToEnd(ListView lv) {
		// The last position is the footer, so the list rests with its footer showing.
		lv.setSelection(lv.getCount() - 1);
		// Runs queued main-thread work, such as the layout setSelection requests, before the
		// listener is told that scrolling stopped.
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow's getOnScrollListener gives the listener the screen set, the one that decides
		// whether to load more.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the top, pulls the list down past its header and releases it. */
	static void pullToRefresh(PullToRefreshListView lv) {
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Y positions at 50 ms steps from DOWN at 0 to UP at 1600; the last two share 1600, so the
		// release happens where the last move ended.
		int[] ys = { 0, 50, 100, 400, 800, 1600, 1600 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			lv.onTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
		}
	}

	/** Sets the address in the picker that the screen opened and returns it to that screen. */
	static String pickAddress(Activity from, String street) {
		Activity picker = next(from, ChangeAddressActivity.class);
		// The street goes into the picker's id_district field before confirming.
		type(picker, R.id.id_district, street);
		picker.findViewById(R.id.btn_confirm).performClick();
		// The result goes back before it is read, so the opening screen has already updated its
		// own field when the address is returned.
		returnResult(from, picker);
		return shadowOf(picker).getResultIntent().getStringExtra("address");
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	static void returnResult(Activity from, Activity started) {
		// The started screen's intent is passed so receiveResult can match it to the
		// startActivityForResult call and deliver the right request code.
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
