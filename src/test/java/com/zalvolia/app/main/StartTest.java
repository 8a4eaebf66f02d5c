/*
 * Checks the main screen's navigation: every home grid entry starts its own screen, and the footer
 * buttons show exactly one of the home, mine and settings areas. A second test checks that a login
 * saved before launch appears in the mine tab. assertAreas compares the visibility of the three
 * fragment containers in one call.
 */
package com.zalvolia.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvolia.app.StandInTest;
import com.zalvolia.app.ui.PolicyDynamic;
import com.zalvolia.app.ui.Recruit;
import com.zalvolia.app.ui.action.ActionList;
import com.zalvolia.app.ui.elegant.ElegantShow;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.pointrank.PointsRank;
import com.zalvolia.app.ui.review.ReviewAction;
import com.zalvolia.app.ui.team.TeamCenter;
import com.zalvolia.app.ui.team.TeamRecruit;
import com.zalvolia.xcvolunteermobile.R;

public class StartTest extends StandInTest {

	@Test
	public void homeGridOpensEachScreenAndFooterSwitchesAreas() {
		MainActivity main = launch(MainActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.main_gvmodem);
		// One class per grid position, three entries open ElegantShow, and the count check keeps
		// this table in step with the adapter.
		Class<?>[] screens = { ActionList.class, TeamCenter.class, TeamRecruit.class, Recruit.class,
				PolicyDynamic.class, ElegantShow.class, ElegantShow.class, ElegantShow.class, PointsRank.class,
				ReviewAction.class };
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			// getNextStartedActivity consumes the intent, so each pass sees only the screen its
			// own click started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		main.findViewById(R.id.main_footbar_mine).performClick();
		assertAreas(main, View.GONE, View.VISIBLE, View.GONE);
		// isShown also needs every parent visible, so these checks confirm that the other tabs'
		// views are hidden through their containers.
		assertTrue(main.findViewById(R.id.txt_user_login).isShown());
		assertFalse(main.findViewById(R.id.about_us).isShown());
		main.findViewById(R.id.main_footbar_setting).performClick();
		assertAreas(main, View.GONE, View.GONE, View.VISIBLE);
		assertTrue(main.findViewById(R.id.about_us).isShown());
		assertFalse(main.findViewById(R.id.txt_user_login).isShown());
		main.findViewById(R.id.main_footbar_main).performClick();
		assertAreas(main, View.VISIBLE, View.GONE, View.GONE);
		assertTrue(grid.isShown());
	}

	@Test
	public void savedLoginShownInMineTabAtStart() throws Exception {
		// Signing up before launch leaves a saved login that MainActivity must show at start.
		signUp("lisi", "李四");
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.main_footbar_mine).performClick();
		assertEquals("你好,李四", ((TextView) main.findViewById(R.id.txt_user_info_username)).getText().toString());
		assertTrue(main.findViewById(R.id.user_info_out).isShown());
		assertFalse(main.findViewById(R.id.logout_layout).isShown());
	}

	private static void assertAreas(MainActivity main, int home, int mine, int setting) {
		assertEquals(home, main.findViewById(R.id.fragment_main).getVisibility());
		assertEquals(mine, main.findViewById(R.id.fragment_mine).getVisibility());
		assertEquals(setting, main.findViewById(R.id.fragment_setting).getVisibility());
	}
}
