/*
 * Shows a ranked list of teams loaded from ApiClient.getTopTeam, and opens a team's href in
 * whatever app handles it when a row is tapped. onActivityCreated and each pull call
 * loadlvTopTeamData. Its worker thread posts 1 with the list, or 0 when the call returned null or
 * threw AppException. The handler then either installs the list in a new adapter or shows a
 * load-error toast. In both cases it ends the refresh state and hides the progress bar.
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

import com.zalvolia.app.adapter.ListViewTopTeamAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.List;

public class TopTeamFragment extends Fragment {
    /**
     * The handler replaces this with each received list, and row clicks read it with a one-place
     * offset.
     */
    private List<Team> lvTeamData=new ArrayList();
    private PullToRefreshListView lvTeam;
    private ListViewTopTeamAdapter lvTeamAdapter;
    private ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.purefreshlistview_person_layout,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity after onCreateView has returned this layout, so the ids
        // resolve to views in this fragment's layout.
        lvTeam = (PullToRefreshListView) getActivity().findViewById(R.id.frame_listview_pointrank);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.rank_progress);
        progressBar.setVisibility(View.VISIBLE);
        loadlvTopTeamData();//等级高的团队
        lvTeam.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadlvTopTeamData();
            }
        });
        lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Position 1 reads lvTeamData.get(0), and that team's href becomes the data of an
                // ACTION_VIEW intent.
                intent.setData(Uri.parse(lvTeamData.get(i-1).getHref()));
                startActivity(intent);
            }
        });
    }


    /**
     * The handler is built when the fragment is constructed, so messages run on that thread. The
     * worker never touches views itself.
     */
    @SuppressLint("HandlerLeak")
    final  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                // The worker's list is used as it is, becoming both this field and the adapter's
                // data.
                lvTeamData = (List<Team>) msg.obj;
                lvTeamAdapter = new ListViewTopTeamAdapter(getActivity(), lvTeamData, R.layout.action_listitem);
                lvTeam.setAdapter(lvTeamAdapter);
                lvTeamAdapter.notifyDataSetChanged();
                lvTeam.onRefreshComplete();
                progressBar.setVisibility(View.GONE);//加载完成
            }else if (msg.what==0){
                lvTeam.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
                UIHelper.ToastMessage(getActivity(), R.string.load_error);
            } else if (msg.what==-1) {

            }
        }
    };

    private void loadlvTopTeamData() {

        Thread thread=new Thread()
        {
            @Override
            public void run() {
                super.run();
                Message msg=new Message();
                // Starting at null lets a caught AppException fall through to the 0 branch below.
                List<Team> list=null;
                try {
                    // Only the handler replaces lvTeamData. If this throws, 0 is sent.
                    list=ApiClient.getTopTeam();
                } catch (AppException e) {
                    e.printStackTrace();
                }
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
