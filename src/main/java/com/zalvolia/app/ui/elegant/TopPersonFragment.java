/*
 * Shows a ranked list of users and opens a user's href in whatever app handles it.
 * onActivityCreated and each pull call loadlvTopPersonData, which fetches ApiClient.getTopPerson
 * on a worker thread. The worker posts 1 with the list, or 0 when the result is null. On 1 the
 * handler swaps lvUserData for the received list and builds a new adapter. On 0 it ends the
 * refresh state and shows a load-error toast.
 */
package com.zalvolia.app.ui.elegant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.zalvolia.app.adapter.ListViewTopPersonAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.List;

//活动风采这里专门用来显示等级高的志愿者
public class TopPersonFragment extends Fragment {
    /**
     * Starts empty. Each successful load replaces the list rather than filling it, and the click
     * listener reads whichever list is current.
     */
    private List<UserInfo> lvUserData = new ArrayList();
    private PullToRefreshListView lvUser;
    private ListViewTopPersonAdapter lvUserAdapter;
    private ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.purefreshlistview_person_layout,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Found through the activity, which holds this fragment's inflated layout by the time
        // onActivityCreated runs.
        lvUser = (PullToRefreshListView) getActivity().findViewById(R.id.frame_listview_pointrank);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.rank_progress);
        progressBar.setVisibility(View.VISIBLE);
        loadlvTopPersonData();//等级高的志愿者
        lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadlvTopPersonData();
            }
        });
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The href is handed to whichever app handles that URI.
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Position i reads lvUserData.get(i - 1), so position 1 opens the first user's
                // href.
                intent.setData(Uri.parse(lvUserData.get(i-1).getHref()));
                startActivity(intent);
            }
        });
    }

    /**
     * The handler is built with the fragment, so it runs messages on that thread's looper, which
     * lets it update the list and the progress bar.
     */
    @SuppressLint("HandlerLeak")
    final  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                // The list object from the worker becomes the adapter's data directly.
                lvUserData = (List<UserInfo>) msg.obj;
                lvUserAdapter = new ListViewTopPersonAdapter(getActivity(), lvUserData, R.layout.action_listitem);
                lvUser.setAdapter(lvUserAdapter);
                lvUserAdapter.notifyDataSetChanged();
                lvUser.onRefreshComplete();
                progressBar.setVisibility(View.GONE);//加载完成
            }else if (msg.what==0){
                lvUser.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
                UIHelper.ToastMessage(getActivity(), R.string.load_error);
            } else if (msg.what==-1) {

            }
        }
    };

    private void loadlvTopPersonData() {

        Thread thread=new Thread()
        {
            @Override
            public void run() {
                super.run();
                Message msg=new Message();
                // Only the handler replaces lvUserData, so a null result sends 0 and keeps the rows.
                List<UserInfo> list=ApiClient.getTopPerson();//获取网络数据
                // The fetch sits outside any try, so only a null return leads to the 0 branch.
                if(list!=null){
                    msg.what=1;
                    msg.obj=list;
                }else{
                    msg.what=0;
                }
                handler.sendMessage(msg);
            }
        };
        thread.start();

    }


}
