/*
 * Edits a team's contact person, phone, email and address, prefilled from intent extras, and saves
 * them for the team whose id is the "id" extra. Tapping the address opens ChangeAddressActivity
 * for a result, and onActivityResult writes the returned address into the address view. Submit
 * checks four fields for empty text, then ChangeTeamInfoThread sends them on a worker thread. The
 * Handler shows the server message and, on success, returns result code 200 and finishes.
 */
package com.zalvolia.app.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.user.ChangeAddressActivity;
import com.zalvolia.xcvolunteermobile.R;

public class EditTeamInfo extends BaseActivity{

	private TextView addressTextView;
	private EditText contrantEditText;
	private EditText emailEditText;
	private EditText phoneEditText;
	private Button submitButton;
	private ImageView backImageView;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_team_info_layout);
		initView();
		addressTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditTeamInfo.this,ChangeAddressActivity.class);
				// Request code 100 is the one onActivityResult checks.
				startActivityForResult(intent, 100);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks compare the raw text without trimming, so a field of spaces passes.
				if(contrantEditText.getText().toString().equals("")){
					ToastUtil.show(EditTeamInfo.this, "请输入负责人姓名");
				}else if(phoneEditText.getText().toString().equals("")){
					ToastUtil.show(EditTeamInfo.this, "请输入联系方式");
				}else if(addressTextView.getText().toString().equals("")){
					ToastUtil.show(EditTeamInfo.this, "请输入地址");
				}else if(emailEditText.getText().toString().equals("")){
					ToastUtil.show(EditTeamInfo.this, "请输入邮箱");
				}else{
					// The address is read from the text view, which holds the prefilled address or
					// the one set from the picker result.
					ChangeTeamInfoThread(getIntent().getStringExtra("id"),contrantEditText.getText().toString(), 
							phoneEditText.getText().toString(), emailEditText.getText().toString(), addressTextView.getText().toString());
				}
			}
		});
	}

	private void initView() {
		contrantEditText = (EditText) findViewById(R.id.edit_team_contrantname);
		phoneEditText = (EditText) findViewById(R.id.edit_team_phone);
		addressTextView = (TextView) findViewById(R.id.edit_team_address);
		emailEditText = (EditText) findViewById(R.id.edit_team_email);
		submitButton = (Button) findViewById(R.id.edit_team_info_submit);
		backImageView = (ImageView) findViewById(R.id.user_info_back);
		// The back button returns result code 200 with an empty intent, the same code a successful
		// save returns.
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(200, intent);
				finish();
			}
		});
		// Each extra overwrites its field only when present; a missing one leaves the layout's
		// text.
		if(getIntent().getStringExtra("contrantName") != null)
		contrantEditText.setText(getIntent().getStringExtra("contrantName"));
		if(getIntent().getStringExtra("phone") != null)
		phoneEditText.setText(getIntent().getStringExtra("phone"));
		if(getIntent().getStringExtra("address") != null)
		addressTextView.setText(getIntent().getStringExtra("address"));
		if(getIntent().getStringExtra("email") != null)
		emailEditText.setText(getIntent().getStringExtra("email"));
	}
	
	/***
	 * 修改团队信息
	 */
	private void ChangeTeamInfoThread(final String id,final String contrantName,final String phone,final String email,final String address) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					Entity entity = (Entity) msg.obj;
					ToastUtil.show(getApplicationContext(), entity.getMessage().toString());
					Intent intent = new Intent();
					setResult(200, intent);
					finish();
				}else if(msg.what == 0){
					Entity entity = (Entity) msg.obj;
					ToastUtil.show(getApplicationContext(), entity.getMessage().toString());
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// updateTeamInfo takes email before phone, the reverse of this method's parameter
				// order.
				Entity entity = ApiClient.updateTeamInfo(id,contrantName,email,phone,address);
				// Success needs this exact message text; any other message is shown and the page
				// stays open.
				if(entity.getMessage().equals("修改成功!")){
					msg.what = 1;
					msg.obj = entity;
				}else{
					msg.what = 0;
					msg.obj = entity;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either a request code or a result code of 100 is accepted; a null data intent leaves the
		// address unchanged.
		if(requestCode == 100 || resultCode == 100){
			if(data != null){
				// The address is kept in a field, but submit reads it back from the text view.
				address = data.getStringExtra("address");
				addressTextView.setText(address);
			}
		}
	}

}
