/*
 * Checks the settings tab's toggles, cache clearing, update checks and About screen, and that
 * opening my info asks for a login first and then goes on to the profile. Update checks compare
 * the installed version code with the server's, so the test raises the shadow package's
 * versionCode to make the second check report the app as current. waitForUpdateDialog tells
 * dialogs apart by identity, so a repeated check cannot be satisfied by the dialog already shown
 * at start.
 */
package com.zalvolia.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolia.app.StandInTest;
import com.zalvolia.app.ui.About;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.user.UpdateUserInfo;
import com.zalvolia.xcvolunteermobile.R;

public class SettingsTest extends StandInTest {

	@Test
	public void togglesCacheUpdateCheckAndAbout() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		// 启动时检查更新：种子的新版本2比安装的1新
		final AlertDialog atStart = waitForUpdateDialog(null);
		atStart.dismiss();
		main.findViewById(R.id.main_footbar_setting).performClick();

		// Each click flips one preference; sound is clicked twice to check both directions, and
		// the off state also changes its label.
		main.findViewById(R.id.sound_alert).performClick();
		assertFalse(app().isAppSound());
		assertEquals("已关闭提示声音", text(main, R.id.txt_sound));
		main.findViewById(R.id.sound_alert).performClick();
		assertTrue(app().isAppSound());
		main.findViewById(R.id.pic_download).performClick();
		assertFalse(app().isLoadImage());
		main.findViewById(R.id.update_check).performClick();
		assertFalse(app().isCheckUp());

		// A nested file under the cache dir checks that clearing removes subdirectories too,
		// leaving the cache dir empty and the size label at 0kb.
		File cached = new File(main.getCacheDir(), "img/face.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		main.findViewById(R.id.cache_clear).performClick();
		assertFalse(cached.getParentFile().exists());
		assertEquals(0, main.getCacheDir().list().length);
		assertEquals("0kb", text(main, R.id.txt_cache));

		main.findViewById(R.id.new_check).performClick();
		// Passing the start-up dialog makes the wait require a new dialog from this manual check.
		waitForUpdateDialog(atStart).dismiss();
		// 已安装的版本不比服务器的旧
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		main.findViewById(R.id.new_check).performClick();
		waitForToast("已经是最新版本");

		main.findViewById(R.id.about_us).performClick();
		assertEquals("版本：1.0", text(next(main, About.class), R.id.about_version));
	}

	@Test
	public void myInfoSignsInFirstThenOpensProfile() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.main_footbar_setting).performClick();
		main.findViewById(R.id.my_info).performClick();
		final Login login = next(main, Login.class);
		((EditText) login.findViewById(R.id.login_account)).setText("admin");
		((EditText) login.findViewById(R.id.login_password)).setText("admin123");
		login.findViewById(R.id.login_btn_login).performClick();
		// After login this flow starts the profile screen, so the test waits for that start and
		// reads its email and phone extras, which come from the logged-in admin.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent profile = shadowOf(login).getNextStartedActivity();
		assertEquals(UpdateUserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("admin@volunteer.example", profile.getStringExtra("email"));
		assertEquals("13800000001", profile.getStringExtra("phone"));
	}

	/** 等到出现一个不同于before的"发现新版本 1.1"对话框 */
	private static AlertDialog waitForUpdateDialog(final AlertDialog before) throws Exception {
		// Accepts only a dialog other than before whose title names the new version; a null before
		// matches any such dialog.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && "发现新版本 1.1".equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
