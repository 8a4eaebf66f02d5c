/*
 * Shows a pull-to-refresh list of news items. onActivityCreated finds the views, shows the
 * progress bar and starts the first load. loadlvNewsData fetches from ApiClient.getNewsList on a
 * worker thread and posts a code to handler. On 1 the handler replaces the contents of lvNewsData,
 * builds an adapter over it and hides the progress bar. lvNewsData is the list that both the
 * adapter and the click listener read, and it changes only in the handler and the refresh
 * callback.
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

public class ElegantPersonFragment extends Fragment {
    /**
     * Holds the worker's last result. It is written on that thread and read only by the worker's
     * null check before posting.
     */
    NewsList list;
    private TextView textView;
    private List<News> lvNewsData = new ArrayList();
    private PullToRefreshListView lvNews;
    private ListViewNewsAdapter lvNewsAdapter;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.purefreshlistview_person_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups go through the activity. That works here because onActivityCreated runs
        // after the inflated layout has been placed in the activity's view tree.
        lvNews = (PullToRefreshListView) getActivity().findViewById(R.id.frame_listview_pointrank);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.rank_progress);
        progressBar.setVisibility(View.VISIBLE);
        textView = (TextView) getActivity().findViewById(R.id.null_alert);
        loadlvNewsData();//得到新闻列表数据
        lvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying first empties the visible list while the new load runs.
                lvNewsData.clear();
                if (lvNewsAdapter != null) lvNewsAdapter.notifyDataSetChanged();
                loadlvNewsData();
            }
        });
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is one past the data index, so position 1 opens
                // lvNewsData.get(0).
                UIHelper.showNewsDetail(view.getContext(), lvNewsData.get(i - 1).getId(), lvNewsData.get(i - 1).getTitle(), lvNewsData.get(i - 1).getSource());
            }
        });
    }

    // 得到新闻数据
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        // The handler is created with the fragment, so it handles messages on the looper of the
        // thread that built it. ElegantShow builds the fragment in onCreate, which puts it on the
        // main thread.
        @Override
        public void handleMessage(Message msg) {
            // 1 carries a NewsList in obj. 0 is sent whenever list is null, as after an
            // AppException. This class never sends -1.
            if (msg.what == 1) {
                NewsList nlist = (NewsList) msg.obj;
                if (lvNewsData.size() > 0) {
                    for (News news1 : nlist.getNewslist()) {
                        for (News news2 : lvNewsData) {
                            if (news1.getId() == news2.getId()) {
                                break;
                            }
                        }

                    }
                } else {
                    //当数据为空时
                    textView.setVisibility(View.VISIBLE);
                }

                lvNewsData.clear();//先清空在使用,并没有缓存功能
                lvNewsData.addAll(nlist.getNewslist());
                // A new adapter wraps lvNewsData itself on each success. Because of that, the
                // clear in onRefresh reaches the screen through notifyDataSetChanged.
                lvNewsAdapter = new ListViewNewsAdapter(getActivity(), lvNewsData, R.layout.action_listitem);
                lvNews.setAdapter(lvNewsAdapter);
                lvNewsAdapter.notifyDataSetChanged();
                // Ends the pull header's refreshing state. The failure path (0) ends it too.
                lvNews.onRefreshComplete();
                progressBar.setVisibility(View.GONE);//更新数据，让加载圈消失
                textView.setVisibility(View.GONE);
            } else if (msg.what == 0) {
                textView.setVisibility(View.VISIBLE);
                lvNews.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
            } else if (msg.what == -1) {

            }
        }
    };

    /***
     * 得到列表的新闻数据
     */
    private void loadlvNewsData() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                try {
                    // If this call throws, list is set to null and 0 is sent.
                    list = ApiClient.getNewsList(null, 100, 1, 20);
                } catch (AppException e) {
                    e.printStackTrace();
                    list = null;
                }
                // The code is chosen after the try, so a null return and a caught exception both
                // end in the 0 branch.
                if (list != null) {
                    msg.what = 1;
                    msg.obj = list;
                } else {
                    msg.what = 0;
                }
                // sendMessage queues the result for the handler's thread. The worker itself
                // touches no views.
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }
}
