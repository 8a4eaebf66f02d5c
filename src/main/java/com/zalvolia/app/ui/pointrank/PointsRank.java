/*
 * Hosts two ranking fragments, personal and team, in the R.id.id_content container and switches
 * between them with two footer buttons. initFragment installs the personal fragment first. Each
 * click replaces the container's fragment and keeps exactly one button selected, so the selected
 * button matches the fragment shown. Each fragment instance is created once and reused on later
 * switches.
 */
package com.zalvolia.app.ui.pointrank;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.xcvolunteermobile.R;

public class PointsRank extends BaseActivity implements View.OnClickListener {

	private Button personRankButton;
	private Button teamRankButton;
	private PointRankPersonalFragment personalFragment;
	private PointRankTeamFragment teamFragment;
	private ImageView backImageView;
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_rank_layout);

		initButton();
		initFragment();
	}

	private void initButton() {
		personRankButton = (Button) findViewById(R.id.main_footbar_personal);
		teamRankButton = (Button) findViewById(R.id.main_footbar_team);
		
		// Marked selected up front to match the personal fragment that initFragment installs.
		personRankButton.setSelected(true);
		personRankButton.setOnClickListener(this);
		
		teamRankButton.setOnClickListener(this);
		backImageView=(ImageView) findViewById(R.id.ic_team_center_back);
		textView=(TextView) findViewById(R.id.main_head_title);
		textView.setText("服务时长");
		backImageView.setOnClickListener(UIHelper.finish(this));
	}

	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		// Kept in the field, so the personal button reuses this instance instead of creating a
		// second one.
		personalFragment=new PointRankPersonalFragment();
		
		transaction.replace(R.id.id_content, personalFragment);
		transaction.commit();

	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.main_footbar_personal:
			if (personalFragment == null) {
				personalFragment = new PointRankPersonalFragment();
			}

			personRankButton.setSelected(true);
			teamRankButton.setSelected(false);

			transaction.replace(R.id.id_content, personalFragment);

			break;
		case R.id.main_footbar_team:
			// The team fragment is created lazily on the first tap of its button.
			if (teamFragment == null) {
				teamFragment = new PointRankTeamFragment();
			}

			personRankButton.setSelected(false);
			teamRankButton.setSelected(true);
			
			transaction.replace(R.id.id_content, teamFragment);
			
			break;

		default:
			break;
		}
		
		// Commits on every click; for an unmatched id the transaction holds no operation.
		transaction.commit();
	}

}
