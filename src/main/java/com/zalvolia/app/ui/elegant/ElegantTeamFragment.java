/*
 * Shows a pull-to-refresh list of news items for the team tab. onActivityCreated finds the views
 * and starts a load, and a worker thread calls ApiClient.getNewsList and posts a code to handler.
 * The handler replaces the contents of lvNewsData, rebuilds the adapter and hides the progress
 * bar. The request passes 99 as its second argument, where the person tab's fragment passes 100. A
 * pull reloads without clearing the rows first, so the old items stay on screen until new ones
 * arrive.
 */
package com.zalvolia.app.ui.elegant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewNewsAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.News;
import com.zalvolia.app.bean.NewsList;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.xcvolunteermobile.R;

import java.util.ArrayList;
import java.util.List;

public class ElegantTeamFragment extends Fragment {
    private  TextView textView;
    private List<News> lvNewsData=new ArrayList();
    private PullToRefreshListView lvNews;
    /**
     * Written by the worker thread and used only for its null check before posting.
     */
    NewsList list;
    private ListViewNewsAdapter lvNewsAdapter;
    private ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.purefreshlistview_person_layout,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups go through the activity, which already holds this fragment's inflated
        // layout when onActivityCreated runs.
        lvNews = (PullToRefreshListView) getActivity().findViewById(R.id.frame_listview_pointrank);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.rank_progress);
        progressBar.setVisibility(View.VISIBLE);
        textView = (TextView) getActivity().findViewById(R.id.null_alert);
        loadlvNewsData();//得到新闻列表数据
        lvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows are not cleared before reloading. The handler replaces them when a list
                // arrives, and a failed load leaves them in place while showing the empty-data
                // text.
                loadlvNewsData();
            }
        });
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions run one ahead of the data, so position 1 reads
                // lvNewsData.get(0).
                UIHelper.showNewsDetail(view.getContext(),lvNewsData.get(i-1).getId(),lvNewsData.get(i-1).getTitle(),lvNewsData.get(i-1).getSource());
            }
        });
    }

    /**
     * The handler is created with the fragment, so it runs messages on the thread that built the
     * fragment, where it can update views.
     */
    @SuppressLint("HandlerLeak")
    final  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 1 carries a NewsList. 0 means list is null, which happens when a load throws.
            if (msg.what==1){
                NewsList nlist=(NewsList)msg.obj;
                if (lvNewsData.size()>0){
                    for (News news1:nlist.getNewslist()) {
                        for (News news2:lvNewsData) {
                            if (news1.getId()==news2.getId()){
                                break;
                            }
                        }

                    }

                }else{
                    //当数据为空时
                    textView.setVisibility(View.VISIBLE);
                }

                lvNewsData.clear();//先清空在使用,并没有缓存功能
                lvNewsData.addAll(nlist.getNewslist());
                // A new adapter over lvNewsData is built and set on the list on every successful
                // load.
                lvNewsAdapter = new ListViewNewsAdapter(getActivity(), lvNewsData, R.layout.action_listitem);
                lvNews.setAdapter(lvNewsAdapter);
                lvNewsAdapter.notifyDataSetChanged();
                lvNews.onRefreshComplete();
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);//更新数据，让加载圈消失
            }else if (msg.what==0){
                textView.setVisibility(View.VISIBLE);
                lvNews.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
            } else if (msg.what==-1) {

            }
        }
    };



    // 得到新闻数据
    private void loadlvNewsData() {

        Thread thread=new Thread()
        {
            @Override
            public void run() {
                super.run();
                Message msg=new Message();
                try {
                    // On AppException, list is set to null and 0 is sent.
                    list= ApiClient.getNewsList(null, 99, 1, 20);
                } catch (AppException e) {
                    e.printStackTrace();
                    list=null;
                }
                // Because the code is set after the try, 1 is sent only for a non-null NewsList. A
                // null return and an exception both give 0.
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
