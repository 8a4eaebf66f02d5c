/*
 * Covers volunteer registration reached from Login and the ways it can fail. A successful
 * registration logs the new user in and opens Login again; the test hands a result back to
 * MainActivity by request code to check that the mine tab shows a plain volunteer. Failing cases
 * check that the form stays open, the loading layout is hidden and nobody is logged in. fillForm
 * sets every field to valid values with matching passwords, so each test changes only the field
 * under test.
 */
package com.zalvolia.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolia.app.StandInTest;
import com.zalvolia.app.ui.Register;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.xcvolunteermobile.R;

public class RegisterTest extends StandInTest {

	@Test
	public void registerFromLoginThenSignedInAsPlainVolunteer() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.main_footbar_mine).performClick();
		main.findViewById(R.id.txt_user_login).performClick();
		// The request code of this start is kept so the cancel result can later be delivered to
		// the same request.
		IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		Login login = launch(Login.class, toLogin.intent);
		login.findViewById(R.id.txt_register).performClick();
		final Register register = next(login, Register.class);

		fillForm(register, "", "pw123456");
		register.findViewById(R.id.register_button).performClick();
		waitForToast(main.getString(R.string.msg_register_account_null));
		// An empty account only toasts, and the loading layout is not left showing.
		assertFalse(register.findViewById(R.id.user_register_loading_layout).isShown());

		fill(register, R.id.login_account, "wangxm");
		register.findViewById(R.id.register_button).performClick();
		// Once Register finishes, the new user's name and a non-zero uid must already be saved.
		waitFor(() -> register.isFinishing());
		// 注册后自动登录：登录信息已保存，再打开登录界面
		assertEquals("王小明", app().getLoginInfo().getName());
		assertTrue(app().getLoginUid() != 0);
		assertEquals(Login.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		// 返回到"我的"：登录界面取消也会刷新(两个登录界面的意图相同，按请求码送回结果)
		login.finish();
		shadowOf(main).callOnActivityResult(toLogin.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("你好,王小明", ((TextView) main.findViewById(R.id.txt_user_info_username)).getText().toString());
		// A plain volunteer sees none of the admin entries.
		assertFalse(main.findViewById(R.id.mine_review).isShown());
		assertFalse(main.findViewById(R.id.mine_scan).isShown());
		assertFalse(main.findViewById(R.id.mine_admin_sign).isShown());
	}

	@Test
	public void mismatchedPasswordsAndTakenAccountKeepTheForm() throws Exception {
		final Register register = launch(Register.class, null);
		// The account "admin" already exists, which the second submit hits once the passwords
		// match.
		fillForm(register, "admin", "pw123456");
		fill(register, R.id.login_validate_password, "pw654321");
		register.findViewById(R.id.register_button).performClick();
		waitForToast("您输入的密码不一致，请重新输入");

		fill(register, R.id.login_validate_password, "pw123456");
		register.findViewById(R.id.register_button).performClick();
		waitForToast("该账号已被注册");
		assertFalse(register.findViewById(R.id.user_register_loading_layout).isShown());
		assertFalse(register.isFinishing());
		assertEquals(0, app().getLoginUid());

		// 注册成功而自动登录连不上：提示出错，加载框隐藏
		fill(register, R.id.login_account, "wangxm");
		register.findViewById(R.id.register_button).performClick();
		// A user id of 0 from loginVerify means the account is not stored yet; cutting the network
		// any earlier could fail the registration itself rather than the login that follows it.
		while (app().loginVerify("wangxm", "pw123456").getId() == 0) {
			Thread.sleep(10);// 等服务器记下注册，再断网
		}
		System.setProperty("http.proxyPort", "1");
		waitForToast("网络异常，连接超时");
		assertFalse(register.findViewById(R.id.user_register_loading_layout).isShown());
	}

	/**
	 * Sets every field to a valid value, including matching passwords and the sex and
	 * politics-status radio buttons; callers then overwrite the field under test.
	 */
	private static void fillForm(Register register, String account, String pwd) {
		fill(register, R.id.login_account, account);
		fill(register, R.id.login_password, pwd);
		fill(register, R.id.login_validate_password, pwd);
		fill(register, R.id.truename, "王小明");
		fill(register, R.id.idcardno, "110101199001011234");
		fill(register, R.id.mTelphone, "13800000002");
		register.findViewById(R.id.sex_man).performClick();
		register.findViewById(R.id.politicsStatus_qunzhong).performClick();
	}

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
