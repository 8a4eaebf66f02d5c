/*
 * Builds the settings tab. initView finds views on the host activity, totals the app's storage
 * directories into the cache label and shows the package version name. onActivityCreated then
 * wires the four action rows to onClick, and the three checkboxes to listeners that rewrite their
 * label and store the new value through UIHelper or AppContext. The onClick switch opens login or
 * user info, clears the cache and resets its label, runs an update check, or opens About with the
 * version name read by initView.
 */
package com.zalvolia.app.ui.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.app.common.FileUtils;
import com.zalvolia.app.common.MethodsCompat;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.common.UpdateManager;
import com.zalvolia.app.ui.About;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.xcvolunteermobile.R;

import java.io.File;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private LinearLayout myInfo, clearCache, newCheck, aboutUs;
	private AppContext ac;
	private CheckBox picDownCheck, soundCheck, updateCheck;
	private TextView txtPic, txtSound, txtCheck, txtCache, txtVersion;
	File cacheDir;
	File filesDir;
	/**
	 * Byte total built in initView. cacheSize holds its formatted text and keeps "0KB" whenever
	 * the total is 0.
	 */
	long fileSize = 0;
	String cacheSize = "0KB";
	/**
	 * Filled by initView and read by the about_us click to pass the version name on.
	 */
	private PackageInfo packInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting_layout, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the listeners below are attached, because it assigns every view field
		// they use.
		initView();
		// 个人信息点击操作
		myInfo.setOnClickListener(this);
		// 清空缓存点击操作
		clearCache.setOnClickListener(this);
		// 检测新版本点击操作
		newCheck.setOnClickListener(this);
		// 关于我们点击操作
		aboutUs.setOnClickListener(this);

		picDownCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both branches store the checkbox's current state; only the label text
						// differs, and the isChecked parameter carries the same value.
						if (picDownCheck.isChecked()) {
							txtPic.setText("页面加载图片(默认在wifi情况下加载)");
							UIHelper.changeSettingIsLoadImage(getActivity(),
									picDownCheck.isChecked());
						} else {
							txtPic.setText("页面不加载图片 (默认在WIFI网络下加载图片)");
							UIHelper.changeSettingIsLoadImage(getActivity(),
									picDownCheck.isChecked());
						}
					}

				});
		soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same pattern as the image checkbox, but the state goes straight to AppContext's
				// voice setting.
				if (soundCheck.isChecked()) {
					txtSound.setText("已开启提示声音");
					ac.setConfigVoice(soundCheck.isChecked());
				} else {
					txtSound.setText("已关闭提示声音");
					ac.setConfigVoice(soundCheck.isChecked());
				}
			}

		});
		updateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stored through AppContext's check-update setting; the label tells whether a
				// version check happens at startup.
				if (updateCheck.isChecked()) {
					txtCheck.setText("启动程序时检查版本更新");
					ac.setConfigCheckUp(updateCheck.isChecked());
				} else {
					txtCheck.setText("启动程序时不检查版本更新");
					ac.setConfigCheckUp(updateCheck.isChecked());
				}
			}
		});

	}

	/**
	 * The fileSize field is counted afresh here each time the view is built. The total covers the files dir, the internal
	 * cache and, from FROYO (API 8) on, the external cache, which the platform first offers at
	 * that level.
	 */
	void initView() {
		cacheDir = getActivity().getCacheDir();
		filesDir = getActivity().getFilesDir();
		ac = (AppContext) getActivity().getApplicationContext();
		myInfo = (LinearLayout) getActivity().findViewById(R.id.my_info);
		clearCache = (LinearLayout) getActivity().findViewById(
				R.id.cache_clear);
		newCheck = (LinearLayout) getActivity().findViewById(R.id.new_check);
		aboutUs = (LinearLayout) getActivity().findViewById(R.id.about_us);
		picDownCheck = (CheckBox) getActivity().findViewById(R.id.pic_download);
		soundCheck = (CheckBox) getActivity().findViewById(R.id.sound_alert);
		updateCheck = (CheckBox) getActivity().findViewById(R.id.update_check);
		txtPic = (TextView) getActivity().findViewById(R.id.txt_pic);
		txtSound = (TextView) getActivity().findViewById(R.id.txt_sound);
		txtCheck = (TextView) getActivity().findViewById(R.id.txt_check);
		txtCache = (TextView) getActivity().findViewById(R.id.txt_cache);
		txtVersion = (TextView) getActivity().findViewById(R.id.txt_version);
		fileSize = FileUtils.getDirSize(filesDir);
		fileSize += FileUtils.getDirSize(cacheDir);
		if (AppContext.isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat
					.getExternalCacheDir(getActivity());
			fileSize += FileUtils.getDirSize(externalCacheDir);
		}
		// A non-zero total is shown through FileUtils.formatFileSize; a zero total gets the fixed
		// "0kb" text, and cacheSize is left unchanged.
		if (fileSize > 0) {
			cacheSize = FileUtils.formatFileSize(fileSize);
			txtCache.setText(cacheSize);
		} else {
			txtCache.setText("0kb");
		}
		// A NameNotFoundException leaves packInfo unset and the version label at its layout text.
		try {
			PackageManager packageManager = getActivity().getPackageManager();
			packInfo = packageManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			txtVersion.setText("当前版本号为：" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_info:
			// Login is started without a result, so this fragment does not refresh when it
			// returns; LOGINTYPE 2 goes to Login as an extra.
			if (!ac.isLogin()) {
				Intent i = new Intent(getActivity(), Login.class);
				i.putExtra("LOGINTYPE", 2);
				startActivity(i);
			} else {
				UIHelper.showUserInfo(getActivity());
			}
			break;
		case R.id.cache_clear:// 清空缓存
			UIHelper.clearAppCache(getActivity());
			// The label is reset without recounting; the fileSize field keeps its old total until
			// initView runs again.
			txtCache.setText("0kb");
			break;
		case R.id.new_check:
			// Starts the update manager's check with the flag argument set to true.
			UpdateManager.getUpdateManager().checkAppUpdate(getActivity(), true);
			break;
		case R.id.about_us:
			Intent i = new Intent(getActivity(), About.class);
			// Passes the versionName read in initView, so About shows the same version as the
			// label here.
			i.putExtra("version", packInfo.versionName);
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
