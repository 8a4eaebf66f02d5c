/*
 * Lets the logged-in user edit email, phone and address, with the fields prefilled from the
 * "email", "phone" and "address" intent extras. Tapping the address field opens
 * ChangeAddressActivity, and onActivityResult writes the returned address back into that field.
 * Submitting reads the three fields plus the login uid and passes them to ChangeInfoThread. That
 * method calls ApiClient.updateUserInfo on a worker thread and hands the reply to a Handler; on
 * success the screen sets result 200 and closes, otherwise it shows the message and stays open.
 */
package com.zalvolia.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.xcvolunteermobile.R;

/**
 * 修改用户基本信息类
 */
public class UpdateUserInfo extends BaseActivity{
    private ImageView backView;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etAddress;
    /**
     * Latest address text, written both on submit and when a picked address comes back.
     */
    private String address;
    private Button subButton;
    private AppContext appContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_userinfo_layout);
        // Kept so the uid is read at submit time, not when the screen opens.
        appContext = (AppContext) getApplication();
        //后退建能
        backView = (ImageView) findViewById(R.id.user_info_back);
        backView.setOnClickListener(UIHelper.finish(this));

        //初始化邮箱
        etEmail = (EditText) findViewById(R.id.update_info_email);
        etEmail.setText(getIntent().getStringExtra("email"));

        //初始化电话
        etPhone = (EditText) findViewById(R.id.update_info_phone);

        if(getIntent().getStringExtra("phone") == null){
            etPhone.setText(getIntent().getStringExtra(""));
        }
        else{
            etPhone.setText(getIntent().getStringExtra("phone"));
        }


        etAddress = (EditText) findViewById(R.id.upadte_info_address);
        etAddress.setText(getIntent().getStringExtra("address"));
        etAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdateUserInfo.this, ChangeAddressActivity.class);
                // Request code 100 is the value onActivityResult checks for.
                startActivityForResult(intent, 100);
            }
        });

        //按下修改用户信息
        subButton = (Button) findViewById(R.id.update_userinfo_button);
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                String email = etEmail.getText().toString();
                address = etAddress.getText().toString();
                ChangeInfoThread(appContext.getLoginUid() , phone , email , address);

            }
        });

    }

    /**
     * 开辟线程用来执行更改用户信息
     * @param id
     * @param phone
     * @param email
     * @param full_address
     */
    private void ChangeInfoThread(final int id , final String phone , final String email , final String full_address){
        // The Handler is made inside the click callback on the main thread, so handleMessage runs
        // there and may show toasts and call finish; the network call stays on the worker thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 更改成功
                if (msg.what == 1) {
                    Entity result = (Entity) msg.obj;
                    ToastUtil.show(getApplicationContext(), result.getMessage().toString());

                    // Result code 200 tells the starting activity the update succeeded; the
                    // failure branch leaves the result unset.
                    setResult(200,new Intent());
                    finish();
                }else if (msg.what == 0){
                    Entity result = (Entity) msg.obj;
                    ToastUtil.show(getApplicationContext(), result.getMessage().toString());
                }
            };
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                Entity res = ApiClient.updateUserInfo(id , phone , email , full_address);
                // Success depends only on the server message exactly equalling this fixed text;
                // any other message, even another success wording, takes what = 0.
                if (res.getMessage().equals("修改成功!")) {
                    msg.what = 1;
                    msg.obj = res;
                } else {
                    msg.what = 0;
                    msg.obj = res;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 接收返回的数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because of the OR, either request 100 with any result code, or result 100 for any
        // request, updates the field, provided data is not null.
        if ((requestCode == 100 || resultCode == 100) && data != null) {
            address = data.getStringExtra("address");
            etAddress.setText(address);
        }
    }
}
