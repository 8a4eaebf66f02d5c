/*
 * Signs a volunteer in to one activity by launching an external barcode scanner and sending the
 * scanned text as the user id, together with the activity id from the "actId" extra, to the
 * server. onCreate starts a scan right away, and the retry button starts another. Each successful
 * scan arrives in onActivityResult, which hands it to upload. upload runs the request on a worker
 * thread and posts the outcome to a Handler, so the message text and the toast are set on the UI
 * thread.
 */
package com.zalvolia.app.ui.adminaction;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.RequestMessage;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 扫码签到：调用手机上的扫码程序读取志愿者二维码(用户编号)，为其签到当前活动
 */
public class ScanActivity extends BaseActivity {
	private TextView txtMessage;
	private Button btnRetry;
	private String actId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_scan);

		actId = getIntent().getStringExtra("actId");
		txtMessage = (TextView) findViewById(R.id.txtmessage);
		btnRetry = (Button) findViewById(R.id.btn_confirm);
		// 重新扫描
		btnRetry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startScan();
			}
		});
		startScan();
	}

	/**
	 * 调用扫码程序
	 */
	private void startScan() {
		try {
			// The scanner is reached only by its intent action, so when no installed app handles
			// that action the launch throws and the message view reports it. Request code 0 is
			// never checked on return.
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
		} catch (ActivityNotFoundException e) {
			txtMessage.setText("未安装扫码程序");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or a missing result does nothing, which leaves the retry button as the
		// way to try again.
		if (resultCode == RESULT_OK && data != null) {
			upload(data.getStringExtra("SCAN_RESULT"));
		}
	}

	/**
	 * 上传签到：扫到的志愿者编号和活动编号
	 */
	private void upload(final String userId) {
		// what 1 carries a RequestMessage whose text is both toasted and kept on screen; any other
		// value carries the AppException.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					RequestMessage result = (RequestMessage) msg.obj;
					UIHelper.ToastMessage(ScanActivity.this, result.getMessage());
					txtMessage.setText(result.getMessage());
				} else {
					((AppException) msg.obj).makeToast(ScanActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// This is a blocking server call, which is why it runs off the main thread.
					// getApplication is cast because the API takes the app's AppContext.
					msg.obj = ApiClient.scannTwoDimenUploadData((AppContext) getApplication(), userId, actId);
					msg.what = 1;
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
