/*
 * Collects registration fields, checks them on the UI thread and submits them to
 * AppContext.register on a worker thread; a Handler made in the click listener receives the
 * result. The reply string is cut apart by commas and colons to read a flag and a message. One
 * branch shows the message and stays on this screen; the other shows it and starts login. login
 * verifies on another thread and, once the account is accepted, saves the login info, opens the
 * login dialog and closes this screen. Failures on either thread hide the loading view and show
 * the exception as a toast.
 */
package com.zalvolia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 注册
 */
public class Register extends BaseActivity {
	private EditText mAccount;
	private EditText edtPwd;
	private EditText edtValidatePwd;
	private EditText mTel;
	private EditText mIDCardno;
	private EditText mRealName;

	private InputMethodManager imm;
	private ImageView ibtnBack;
	private ImageView ibtRegister;

	private AppContext appContext;
	private UserInfo user;
	private LinearLayout userRegisterLoading;

	private RadioButton isManButton;
	private RadioButton isWomanButton;
	private RadioButton isNewButton;
	private RadioButton notNewButton;

	private RadioButton tyButton;
	private RadioButton dyButton;
	private RadioButton qzButton;
	private RadioButton mzdpButton;
	private RadioButton sxdyButton;

	private String account;
	private String pwd;
	private String validatePwd;
	private String tel;
	private String realName;
	private String isNew;
	private String politicsStatus;
	private String sex;
	private String idCardno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		appContext = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 控件初始化
		mAccount = (EditText) findViewById(R.id.login_account);
		edtPwd = (EditText) findViewById(R.id.login_password);
		edtValidatePwd = (EditText) findViewById(R.id.login_validate_password);
		mRealName = (EditText) findViewById(R.id.truename);
		mTel = (EditText) findViewById(R.id.mTelphone);
		mIDCardno = (EditText) findViewById(R.id.idcardno);
		ibtRegister = (ImageView) findViewById(R.id.register_button);
		ibtnBack = (ImageView) findViewById(R.id.head_ic_back);
		userRegisterLoading = (LinearLayout) findViewById(R.id.user_register_loading_layout);

		isManButton = (RadioButton) findViewById(R.id.sex_man);
		isWomanButton = (RadioButton) findViewById(R.id.sex_woman);
		isNewButton = (RadioButton) findViewById(R.id.newCitizen_true);
		notNewButton = (RadioButton) findViewById(R.id.newCitizen_false);
		tyButton = (RadioButton) findViewById(R.id.politicsStatus_tuanyuan);
		dyButton = (RadioButton) findViewById(R.id.politicsStatus_dangyuan);
		qzButton = (RadioButton) findViewById(R.id.politicsStatus_qunzhong);
		mzdpButton = (RadioButton) findViewById(R.id.politicsStatus_minzhu);
		sxdyButton = (RadioButton) findViewById(R.id.politicsStatus_shaoxianduiyuan);

		// 返回按钮监听事件
		ibtnBack.setOnClickListener(UIHelper.finish(this));
		// 注册按钮监听事件
		ibtRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The keyboard is hidden before any validation toast appears.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// The fields are read once here; the checks below and the worker thread use these
				// copies.
				account = mAccount.getText().toString();
				pwd = edtPwd.getText().toString();
				validatePwd = edtValidatePwd.getText().toString();
				idCardno = mIDCardno.getText().toString();
				tel = mTel.getText().toString();
				realName = mRealName.getText().toString();

				// The checks run in a fixed order, and the first failure shows its message and
				// stops; nothing is sent until all of them pass.
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_register_account_null));
					return;
				}
				if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_register_pwd_null));
					return;
				}
				if (StringUtils.isEmpty(idCardno)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_register_idcardno_null));
					return;
				}
				// Trimmed passwords are compared, so values that differ only by surrounding spaces
				// are accepted.
				if (pwd != null && validatePwd != null) {
					if (!pwd.trim().equals(validatePwd.trim())) {
						UIHelper.ToastMessage(v.getContext(), "您输入的密码不一致，请重新输入");
						return;
					}
				}
				// 帐号不能输入汉字
				if (StringUtils.isChineseCharacter(account)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_register_account_not_chinase));
					return;
				}

				// Sex is sent as "0" for man or "1" for woman; with no choice it is an empty
				// string, which the check below rejects.
				if (isManButton.isChecked()) {
					sex = "0";
				} else if (isWomanButton.isChecked()) {
					sex = "1";
				} else {
					sex = "";
				}

				// Political status codes: dyButton "0", tyButton "1", sxdyButton "2", qzButton
				// "3", mzdpButton "4"; empty when none is checked.
				if (qzButton.isChecked()) {
					politicsStatus = "3";
				} else if (dyButton.isChecked()) {
					politicsStatus = "0";
				} else if (sxdyButton.isChecked()) {
					politicsStatus = "2";
				} else if (tyButton.isChecked()) {
					politicsStatus = "1";
				} else if (mzdpButton.isChecked()) {
					politicsStatus = "4";
				} else {
					politicsStatus = "";
				}

				if (StringUtils.isEmpty(sex)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_register_sex_null));
					return;
				}
				if (StringUtils.isEmpty(politicsStatus)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_register_politicsStatus_null));
					return;
				}
				if (StringUtils.isEmpty(tel)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_register_tel_null));
					return;
				}
				if (StringUtils.isEmpty(realName)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_register_realname_null));
					return;
				}
				// The loading view stays shown until a handler branch hides it or the screen
				// closes.
				userRegisterLoading.setVisibility(View.VISIBLE);
				// 提交注册
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {

							String result = msg.obj.toString();
							// The flag is the text after the colon in the first comma-separated
							// piece, with braces and quotes removed. For {"k":"true","m":"ok"} the
							// piece {"k":"true" gives true, and the message comes from "m":"ok"}
							// as ok.
							if (result
									.split(",")[0]
									.split(":")[1]
									.replace("}", "")
									.replace("\"", "").equals("true")) {
								// In this branch the loading view is hidden and the screen stays
								// open.
								UIHelper.ToastMessage(
										Register.this,
										result.split(",")[1].split(":")[1]
												.replace("}", "").replace("\"",
														""));
								userRegisterLoading.setVisibility(View.GONE);
							} else {
								// In this branch the loading view stays visible while login runs.
								UIHelper.ToastMessage(
										Register.this,
										result.split(",")[1].split(":")[1]
												.replace("}", "").replace("\"",
														""));
								// 注册后自动登录
								login(account, validatePwd);
							}

						} else {
							// On failure the loading view is hidden and the exception in msg.obj
							// is shown.
							userRegisterLoading.setVisibility(View.GONE);
							((AppException) msg.obj).makeToast(Register.this);

						}
					}
				};
				// The registration call runs off the UI thread; what 1 carries the reply string
				// and -1 carries the AppException.
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {

							// The confirm-password value is sent as the password, with null for
							// two of the arguments.
							String result = appContext.register(account,
									validatePwd, idCardno, realName, null, tel,
									null, sex, politicsStatus);
							msg.what = 1;
							msg.obj = result;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		});

	}

	/**
	 * Runs the login after registration; the Handler is created on the calling UI thread, so
	 * results come back there.
	 */
	private void login(final String account, final String pwd) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UserInfo user = (UserInfo) msg.obj;
					if (user != null) {
						// Cookies are cleared and the login dialog is shown before this screen
						// finishes, so the user signs in from the dialog.
						ApiClient.cleanCookie();
						user.getType();
						UIHelper.showLoginDialog(Register.this);
						finish();
					}
				} else {
					// 自动登录被拒或出错：隐藏加载框并提示
					userRegisterLoading.setVisibility(View.GONE);
					if (msg.what == 0)
						UIHelper.ToastMessage(Register.this, R.string.msg_login_fail);
					else
						((AppException) msg.obj).makeToast(Register.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Verification uses the validatePwd field, the same value that the register
					// handler passed in as pwd.
					user = appContext.loginVerify(account, validatePwd);
					// An id of 0 means the login was refused. Stored login info is cleared and
					// what = 0 is sent.
					if (user.getId() != 0) {
						// 保存登录信息
						appContext.saveLoginInfo(user);
						msg.what = 1;
						msg.obj = user;
					} else {
						appContext.cleanLoginInfo();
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
