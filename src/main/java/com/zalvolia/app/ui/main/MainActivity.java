/*
 * Hosts the app's three tabs (home, mine and settings), each a region of the layout whose
 * visibility the bottom radio buttons toggle. The mine and settings fragments are added to their
 * regions only on first creation; after the activity is recreated the fragment manager restores
 * them, so adding them again would stack a second copy. The home region holds a grid whose titles
 * and launch intents are two parallel arrays indexed by grid position. At startup it also asks
 * UpdateManager to check for a new version when the app setting allows it.
 */
package com.zalvolia.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RadioButton;

import com.zalvolia.app.common.UpdateManager;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.PolicyDynamic;
import com.zalvolia.app.ui.Recruit;
import com.zalvolia.app.ui.action.ActionList;
import com.zalvolia.app.ui.elegant.ElegantShow;
import com.zalvolia.app.ui.pointrank.PointsRank;
import com.zalvolia.app.ui.review.ReviewAction;
import com.zalvolia.app.ui.team.TeamCenter;
import com.zalvolia.app.ui.team.TeamRecruit;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 主界面：底部三个按钮切换首页、我的、设置
 * 三个区域始终都在界面上(只显示其一)，因为"我的"和"设置"两个Fragment通过Activity查找控件
 */
public class MainActivity extends BaseActivity {

	// 首页九宫格的名称
	private static final String[] MODEM_TITLES = { "活动列表", "团队中心", "团队招募", "志愿者", "政策动态", "风采展示",
			"优秀志愿者", "优秀团队", "服务时长", "活动审核" };

	private AppContext appContext;
	private View areaMain, areaMine, areaSetting;
	private RadioButton fbMain, fbMine, fbSetting;
	private GridView gvModem;
	/**
	 * This array must keep the same length and order as MODEM_TITLES, since one grid position
	 * indexes both.
	 */
	private Intent[] modemIntents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		appContext = (AppContext) getApplication();

		areaMain = findViewById(R.id.fragment_main);
		areaMine = findViewById(R.id.fragment_mine);
		areaSetting = findViewById(R.id.fragment_setting);
		// "我的"和"设置"的Fragment放入各自区域，界面重建时由系统恢复
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_mine, new MyListFragment())
					.add(R.id.fragment_setting, new SettingFragment()).commit();
		}

		initFootBar();
		initModem();

		// 启动时检查新版本
		if (appContext.isCheckUp()) {
			UpdateManager.getUpdateManager().checkAppUpdate(this, false);
		}
	}

	/**
	 * 底部按钮：切换显示的区域
	 */
	private void initFootBar() {
		fbMain = (RadioButton) findViewById(R.id.main_footbar_main);
		fbMine = (RadioButton) findViewById(R.id.main_footbar_mine);
		fbSetting = (RadioButton) findViewById(R.id.main_footbar_setting);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// One listener serves all three buttons. It compares the clicked view by identity,
				// shows only the matching region and hides the other two with GONE, so they take
				// no space.
				areaMain.setVisibility(v == fbMain ? View.VISIBLE : View.GONE);
				areaMine.setVisibility(v == fbMine ? View.VISIBLE : View.GONE);
				areaSetting.setVisibility(v == fbSetting ? View.VISIBLE : View.GONE);
			}
		};
		fbMain.setOnClickListener(listener);
		fbMine.setOnClickListener(listener);
		fbSetting.setOnClickListener(listener);
	}

	/**
	 * 首页九宫格：各功能界面的入口
	 */
	private void initModem() {
		// Three entries open ElegantShow: one plain, one with "top" set to "person" and one with
		// "top" set to "team". These match the titles at positions 5, 6 and 7.
		modemIntents = new Intent[] { new Intent(this, ActionList.class), new Intent(this, TeamCenter.class),
				new Intent(this, TeamRecruit.class), new Intent(this, Recruit.class),
				new Intent(this, PolicyDynamic.class), new Intent(this, ElegantShow.class),
				new Intent(this, ElegantShow.class).putExtra("top", "person"),
				new Intent(this, ElegantShow.class).putExtra("top", "team"), new Intent(this, PointsRank.class),
				new Intent(this, ReviewAction.class) };
		gvModem = (GridView) findViewById(R.id.main_gvmodem);
		// Each title is drawn into the TextItemId view of modem_grid_item.
		gvModem.setAdapter(new ArrayAdapter<String>(this, R.layout.modem_grid_item, R.id.TextItemId, MODEM_TITLES));
		gvModem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the grid index, so tapping the ninth cell (position 8) opens
				// PointsRank.
				startActivity(modemIntents[position]);
			}
		});
	}
}
