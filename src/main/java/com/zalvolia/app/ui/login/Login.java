/*
 * Collects an account and password, rejects empty fields with a toast, and then verifies them
 * against the server on a worker thread while a loading dialog is shown. The worker reports back
 * through a Handler: what 1 means success, 0 means a wrong account or password, and -1 carries the
 * AppException. The Handler closes the dialog first in every case. On success the activity returns
 * result code 100 to its caller, and when it was started with LOGINTYPE 2 it first opens the
 * profile screen.
 */
package com.zalvolia.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.Register;
import com.zalvolia.app.widget.LoadingDialog;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 登录：成功后保存登录信息并返回结果码100
 * 从设置的"我的资料"进入时(LOGINTYPE为2)，登录后打开资料修改
 */
public class Login extends BaseActivity {
	private EditText mAccount;
	private EditText mPwd;
	private Button btnLogin;
	private Button btnRegister;
	private LoadingDialog loading;
	private AppContext appContext;
	private int loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		appContext = (AppContext) getApplication();
		// The value defaults to 0 when the extra is absent, so only callers that pass 2 get the
		// profile screen after login.
		loginType = getIntent().getIntExtra("LOGINTYPE", 0);

		mAccount = (EditText) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnRegister = (Button) findViewById(R.id.txt_register);

		// 登录
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String account = mAccount.getText().toString();
				String pwd = mPwd.getText().toString();
				// The checks run in order, so an empty account is the one reported even when the
				// password is empty too.
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(), R.string.msg_login_accountname_null);
					return;
				}
				if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(), R.string.msg_login_pwd_null);
					return;
				}
				login(account, pwd);
			}
		});
		// 注册
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Login.this, Register.class));
			}
		});
	}

	private void login(final String account, final String pwd) {
		// A new dialog is made on every login attempt, and the Handler dismisses it through this
		// field.
		loading = new LoadingDialog(this);
		loading.setLoadText("正在登录···");
		loading.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				loading.dismiss();
				if (msg.what == 1) {
					UIHelper.ToastMessage(Login.this, R.string.msg_login_success);
					// 从设置进入：登录后修改我的资料
					if (loginType == 2) {
						// The profile screen is started before finish, so it opens in place of
						// this screen rather than after the caller resumes.
						UIHelper.showUserInfo(Login.this);
					}
					setResult(100);
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(Login.this, R.string.msg_login_fail);
				} else {
					((AppException) msg.obj).makeToast(Login.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					UserInfo user = appContext.loginVerify(account, pwd);
					// 编号为0表示账号或密码错误
					if (user.getId() != 0) {
						// 保存登录信息
						appContext.saveLoginInfo(user);
						// Login info is saved on the worker thread, so it is already stored by the
						// time the Handler reports success.
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
