/*
 * Shows the version text passed in by the caller as the string extra version, after a label, and a
 * back icon that finishes the screen. If the extra is missing, getStringExtra returns null and the
 * label shows null.
 */
package com.zalvolia.app.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.common.UIHelper;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 关于：显示当前版本号
 */
public class About extends BaseActivity {
	private TextView txtVersion;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		txtVersion = (TextView) findViewById(R.id.about_version);
		txtVersion.setText("版本：" + getIntent().getStringExtra("version"));
		imgBack = (ImageView) findViewById(R.id.head_ic_back);
		imgBack.setOnClickListener(UIHelper.finish(this));
	}
}
