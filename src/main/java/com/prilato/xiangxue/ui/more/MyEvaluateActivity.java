/*
 * Lists the user's test evaluations in a paged pull-to-refresh list and opens a paper's details
 * when a row is tapped. initView registers on EventBus, looks up the views and calls initData,
 * which shows the loading indicator and requests page 1; initEvent attaches the row and pull
 * listeners. Header pulls request page 1 and footer pulls increment the shared page counter. The
 * success callback clears the adapter for page 1 and steps the counter back on code 1014; the
 * error callback steps it back for pages above 1. A successful login restarts the screen, and
 * onResume and onPause report the session to Umeng analytics.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyEvaluateBean;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;
import com.prilato.xiangxue.ui.adapter.MyEvaluateAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的测评
 */
public class MyEvaluateActivity extends BaseActivity implements View.OnClickListener {

    //页码
    private int page;

    private MyEvaluateAdapter adapter;

    private PullToRefreshView refreshView;

    private ListView listView;

    /**
     * 无课程时的布局
     */
    private RelativeLayout noCourseLayout;

    /**
     * 网络异常的提示
     */
    private View netHintLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_evaluate;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Paired with the unregister in onDestroy, so network-state events reach onEventMainThread
        // only while the activity exists.
        EventBus.getDefault().register(this);
        listView = (ListView) findViewById(R.id.listView);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        netHintLayout = findViewById(R.id.netHintLayout);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);

        findViewById(R.id.backIv).setOnClickListener(this);

        // Runs after refreshView and listView are found, because initData sets the adapter on
        // listView and the request callbacks complete refreshView.
        initData();

        StatisticsUtil.statisticsEvent(this, "page_wodeceping");
    }

    private void initData() {
        showLoading();
        // The adapter exists before the first request, so the callback always has somewhere to put
        // rows.
        adapter = new MyEvaluateAdapter(this);
        listView.setAdapter(adapter);

        getContentForPage(1);
    }

    private void getContentForPage(final int page) {
        // The field tracks the last requested page, while each callback keeps its own final copy
        // of the argument.
        this.page = page;

        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("page", "" + page);

        RequestUtil.getMyEvaluateList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getMyEvaluateList..." + object);
                // The indicators finish before parsing, so a pull ends even when the reply is not
                // JSON.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                try {
                    JSONObject root = new JSONObject("" + object);
                    // Every parsed reply goes through toastErrorMsg, including ones without a
                    // code.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                MyEvaluateBean myEvaluateBean = gson.fromJson("" + object, MyEvaluateBean.class);
                                // This checks the request's own page argument, so a page-1 reply
                                // clears the list even if the field has moved on.
                                if (page == 1 && adapter != null)
                                    adapter.clearData();
                                initContent(myEvaluateBean);
                                break;
                            case 1014:
                                // Stepping back lets the next footer pull retry this page: a 1014
                                // for page 3 sets page to 2, and the next pull asks for 3 again.
                                MyEvaluateActivity.this.page--;
                                break;
                            case 1026:
                                // The empty layout is shown, but rows already in the adapter are
                                // not cleared.
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the try block, so the loading indicator also closes when parsing
                // fails.
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                // Only pages above 1 step back, so a failed page-1 request leaves page at 1.
                if (page > 1) {
                    MyEvaluateActivity.this.page--;
                }
                cancelLoading();
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                Toast.makeText(MyEvaluateActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_MY_EVALUATE_LIST);
    }

    private void initContent(MyEvaluateBean myEvaluateBean) {
        // A null bean or list leaves the adapter unchanged.
        if (myEvaluateBean != null && myEvaluateBean.getEvalualist() != null)
            if (adapter != null)
                adapter.setData(myEvaluateBean.getEvalualist());
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && adapter.getData() != null && position < adapter.getData().size()) {
                    MyEvaluateBean.EvalualistBean bean = adapter.getData().get(position);

                    Intent testpaperIntent = new Intent(MyEvaluateActivity.this, TestPaperDetailsActivity.class);
                    // The paper id is passed as text, together with the fixed type "evaluate".
                    testpaperIntent.putExtra("id", "" + bean.getPaperid());
                    testpaperIntent.putExtra("type", "evaluate");
                    startActivity(testpaperIntent);
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getContentForPage(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Incremented before the request and undone on error or code 1014: page 2 becomes
                // 3, and a failure brings it back to 2.
                page++;
                getContentForPage(page);
            }
        });
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {
        // On success a new instance of this screen is started and this one finishes, so initData
        // runs again and requests page 1.
        if (loginSuccess) {
            Intent learnIntent = new Intent(this, MyEvaluateActivity.class);
            startActivity(learnIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }

    //响应网络状态
    public void onEventMainThread(NetStateEvent netStateEvent) {
        LogUtils.e(TAG, "netStateEvent..." + netStateEvent.isConnected());
        if (netStateEvent.isConnected()) {
            netHintLayout.setVisibility(View.GONE);
        } else {
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the session start to Umeng analytics; it must stay paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in initView.
        EventBus.getDefault().unregister(this);
    }
}
