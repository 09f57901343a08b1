/*
 * Shows a paged list of profit entries loaded from the server. initView finds the views, and
 * initData attaches an empty adapter and requests page 1. Pulling the header reloads page 1, and
 * pulling the footer raises the page counter and requests the next page. The request callback
 * stops both refresh indicators and branches on the response "code". The page field is shared by
 * the footer listener and both callbacks: it moves forward before a load and moves back on some
 * failures, so the next pull asks for the same page again.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ProfitListBean;
import com.prilato.xiangxue.ui.adapter.ProfitDetailsListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:ProfitDetialsListActivity
 * Description: 收益明细
 */
public class ProfitDetialsListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ProfitDetailsListAdapter adapter;
    private PullToRefreshView refreshView; //刷新加载
    private RelativeLayout noCourseLayout;
    /**
     * Last requested page. The footer listener raises it before each load, and the request
     * callbacks lower it again when a load fails.
     */
    private int page = 1;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profit_detials_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        initData();
    }

    private void initData() {
        // Starts with no data, so the list stays empty until the first successful response calls
        // initContent.
        adapter = new ProfitDetailsListAdapter(this, null);
        listView.setAdapter(adapter);
        getContentForPage(1);
    }

    /****
     * function 加载
     **/
    private void getContentForPage(final int page) {
        // Stored so the footer listener continues from this page, including after a header refresh
        // resets it to 1.
        this.page = page;
        Map<String, String> params = new HashMap<>();
        // The token comes from the saved login settings. An empty string is sent if none is
        // stored.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("page", "" + page);
        RequestUtil.getProfitList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // Both indicators are stopped whichever pull started the load, because one
                // callback serves header and footer requests.
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                LogUtils.e(TAG, "getContentForPage=" + object);
                try {
                    // A body that is not JSON throws JSONException, which is only printed below,
                    // so the list and page counter stay as they were.
                    JSONObject obj = new JSONObject("" + object);
                    if (obj.has("code")) {
                        switch (obj.getInt("code")) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                // Only a page 1 result clears the list, so a header refresh
                                // replaces the contents. Later pages go straight to setData.
                                if (adapter != null && page == 1) {
                                    adapter.clear();
                                }
                                Gson gson = new Gson();
                                ProfitListBean profitListBean = gson.fromJson("" + object, ProfitListBean.class);
                                initContent(profitListBean);
                                break;
                            case 1014:
                                toastErrorMsg(obj);
                                // Moves the counter back one. For example, a footer pull that
                                // moved the page from 3 to 4 returns it to 3, so the next pull
                                // requests 4 again.
                                ProfitDetialsListActivity.this.page--;
                                break;
                            case 1026:
                                toastErrorMsg(obj);
                                // Shows the empty-state layout. A later code 1000 hides it again.
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                toastErrorMsg(obj);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // Tests the requested page (the parameter) but lowers the field. A failed page 1
                // load leaves the counter at 1.
                if (page > 1) {
                    ProfitDetialsListActivity.this.page--;
                }
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                Toast.makeText(ProfitDetialsListActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_PROFIT_LIST);
    }

    //初始化内容
    private void initContent(ProfitListBean profitListBean) {
        // A null bean from Gson is ignored and the list keeps its current rows.
        if (profitListBean != null && adapter != null) {
            adapter.setData(profitListBean.getList());
        }
    }

    @Override
    public void initEvent() {
        //刷新加载
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull always restarts from the first page.
                getContentForPage(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Raised before the request. The success and error callbacks lower it again if the
                // load fails.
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
    protected void onLoginResult(boolean isSuccess) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }
}
