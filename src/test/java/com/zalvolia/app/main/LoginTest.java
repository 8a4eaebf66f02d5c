/*
 * Covers logging in from the mine tab and the cases that must leave the user signed out. submit
 * fills the account and password fields and clicks the login button. The tests then check toasts,
 * whether Login finishes, the saved login uid and which parts of the mine tab are shown.
 */
package com.zalvolia.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.widget.EditText;
import android.widget.TextView;

import com.zalvolia.app.StandInTest;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.xcvolunteermobile.R;

public class LoginTest extends StandInTest {

	@Test
	public void logInFromMineTabThenLogOut() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.main_footbar_mine).performClick();
		main.findViewById(R.id.txt_user_login).performClick();
		final Login login = next(main, Login.class);

		submit(login, "admin", "wrong");
		waitForToast(main.getString(R.string.msg_login_fail));
		assertFalse(login.isFinishing());
		// A uid of 0 is what the app reports while signed out, here and again after logout below.
		assertEquals(0, app().getLoginUid());

		submit(login, "admin", "admin123");
		waitFor(() -> login.isFinishing());
		// Robolectric does not return Login's result to main by itself, so receiveResult hands
		// back Login's result code and the mine tab refreshes for the new user.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertTrue(main.findViewById(R.id.login_layout).isShown());
		assertFalse(main.findViewById(R.id.logout_layout).isShown());
		assertEquals("你好,陈立平", ((TextView) main.findViewById(R.id.txt_user_info_username)).getText().toString());
		// The review, scan and admin sign-in entries show for the admin, and after logout the
		// review entry is hidden again.
		assertTrue(main.findViewById(R.id.mine_review).isShown());
		assertTrue(main.findViewById(R.id.mine_scan).isShown());
		assertTrue(main.findViewById(R.id.mine_admin_sign).isShown());

		main.findViewById(R.id.user_info_out).performClick();
		assertEquals(0, app().getLoginUid());
		assertFalse(main.findViewById(R.id.login_layout).isShown());
		assertTrue(main.findViewById(R.id.logout_layout).isShown());
		assertFalse(main.findViewById(R.id.user_info_out).isShown());
		assertFalse(main.findViewById(R.id.mine_review).isShown());
	}

	@Test
	public void emptyAccountAndUnreachableServerLeaveSignedOut() throws Exception {
		Login login = launch(Login.class, null);
		submit(login, "", "admin123");
		waitForToast(login.getString(R.string.msg_login_accountname_null));

		int closed;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening on it,
		// so pointing http.proxyPort there makes the next login end in the socket error.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		submit(login, "admin", "admin123");
		waitForToast(login.getString(R.string.socket_exception_error));
		// After the failure the progress dialog must be closed, Login kept open and nobody logged
		// in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertEquals(0, app().getLoginUid());
	}

	/**
	 * Fills both fields and clicks login; the outcome arrives later, so callers wait for a toast
	 * or for Login to finish.
	 */
	private static void submit(Login login, String account, String pwd) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_btn_login).performClick();
	}
}
