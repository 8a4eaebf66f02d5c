/*
 * Shows the activities loaded for the logged-in user and opens a scan screen for the activity the
 * user taps. onCreate wires the views in initView, then getCurrentActive fetches the list on a
 * worker thread and hands it to a Handler that fills the adapter. The list field is shared: the
 * worker assigns it and the click listener reads it.
 */
package com.zalvolia.app.ui.adminaction;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewAdminActiveAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.List;

//定义一个显示和管理者的活动的界面
public class AdminActionActivity extends BaseActivity {
    private AppContext ac;
    private ListView listActive;
    private TextView txtDisplayMessage;
    private List<SearchMessage> list;
    private ListViewAdminActiveAdapter adapter;
    private ImageView imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to AppContext. It supplies the login id used in the fetch
        // and the context given to the adapter and the scan screen.
        ac = (AppContext) getApplication();
        setContentView(R.layout.current_active);
        initView();
        getCurrentActive();//得到当前用户的活动
    }

    private void initView() {
        listActive = (ListView) findViewById(R.id.listCurrentActive);
        txtDisplayMessage = (TextView) findViewById(R.id.txtdisplayMessage);
        imgBack = (ImageView) findViewById(R.id.mine_back);
        imgBack.setOnClickListener(UIHelper.finish(this));
        listActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position is used directly as the list index, with no offset, and the
                // activity id is sent as a string.
                UIHelper.showScan(ac, String.valueOf(list.get(i).getAct_id()));
            }
        });

    }

    //得到当前的活动
    private void getCurrentActive() {
        // The handler is built on the main thread during onCreate, so handleMessage runs there and
        // can touch views. Any code other than 1 shows the message text instead of a list: 0 for a
        // null result, or -1 after an AppException.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    list = (List<SearchMessage>) msg.obj;
                    adapter = new ListViewAdminActiveAdapter(ac, list, R.layout.list_action_item_index);
                    listActive.setAdapter(adapter);
                } else {
                    txtDisplayMessage.setVisibility(View.VISIBLE);
                }
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    list = ApiClient.getActiveListByUserId(String.valueOf(ac.getLoginInfo().getId()));
                    if (list != null) {
                        msg.what = 1;
                        msg.obj = list;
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
        };
        thread.start();

    }

}
