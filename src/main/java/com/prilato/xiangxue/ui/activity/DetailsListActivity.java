/*
 * Shows a paged list of withdrawal records loaded from the server. initView binds the views and
 * calls initData, which attaches an empty adapter and requests page 1. initEvent makes pull-down
 * reload page 1 and pull-up request the next page. Every request goes through getContentForPage,
 * whose callback stops both refresh animations, reads the JSON "code", and then either passes the
 * parsed list to the adapter or rolls the page counter back. The page field is the state shared
 * between the pull-up listener and those callbacks.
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
import com.prilato.xiangxue.bean.WithdrawalsListBean;
import com.prilato.xiangxue.ui.adapter.DetailsListAdapter;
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

public class DetailsListActivity extends BaseActivity implements View.OnClickListener {


    private PullToRefreshView refreshView;
    private ListView listView;
    private RelativeLayout noCourseLayout;
    /**
     * Last requested page. Pull-up raises it before requesting, and a failed pull-up lowers it again.
     */
    private int page = 1;
    private DetailsListAdapter adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_details_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        listView = (ListView) findViewById(R.id.listView);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        findViewById(R.id.backIv).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // The adapter starts with no data, so the list is attached before the first response
        // arrives.
        adapter = new DetailsListAdapter(DetailsListActivity.this, null);
        listView.setAdapter(adapter);
        getContentForPage(1);
    }

    /**
     * 获取数据
     */
    private void getContentForPage(final int page) {
        // Recording the requested page here keeps the field in step with both gestures: pull-down
        // passes 1 and pull-up passes the already incremented value.
        this.page = page;
        // The blocking loading indicator appears only for first-page loads, but both callbacks
        // call cancelLoading for every page.
        if (page == 1) {
            showLoading();
        }
        Map<String, String> parms = new HashMap<>();
        // The token comes from the "login_msg" store and is an empty string when nothing is saved.
        parms.put("token", SaveUtil.getString(DetailsListActivity.this, "login_msg", "token", ""));
        parms.put("page", page + "");
        RequestUtil.getWithdrawalsList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // The callback does not know which gesture started the request, so it completes
                // both the header and the footer animation.
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                cancelLoading();
                LogUtils.e(TAG, "getWithdrawalsList..." + object);
                try {
                    JSONObject jsonObject = new JSONObject(object + "");
                    // A response without a "code" key changes nothing beyond the cleanup above.
                    if (jsonObject.has("code")) {
                        switch (jsonObject.getInt("code")) {
                            case 1000://成功
                                noCourseLayout.setVisibility(View.GONE);
                                // Only page 1 clears the adapter, so a pull-down reload replaces
                                // the old rows, while later pages reach setData without clearing.
                                if (adapter != null && page == 1) {
                                    adapter.clear();
                                }
                                Gson gson = new Gson();
                                WithdrawalsListBean withdrawalsListBean = gson.fromJson(object + "", WithdrawalsListBean.class);
                                initContent(withdrawalsListBean);
                                break;
                            // Code 1026 shows the empty-state layout and rolls back a later page:
                            // a pull-up from 2 to 3 that gets 1026 leaves page at 2.
                            case 1026:
                                if (page > 1) {
                                    DetailsListActivity.this.page--;
                                }
                                noCourseLayout.setVisibility(View.VISIBLE);
                                toastErrorMsg(jsonObject);
                                break;
                            // This decrement has no page check, so a 1014 on page 1 sets page to 0
                            // and the next pull-up asks for page 1 again.
                            case 1014://超越页数
                                DetailsListActivity.this.page--;
                                toastErrorMsg(jsonObject);
                                break;
                            // For any other code, a later page is rolled back and the server's
                            // message is shown.
                            default:
                                if (page > 1) {
                                    DetailsListActivity.this.page--;
                                }
                                toastErrorMsg(jsonObject);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // After a network failure the page is rolled back, so the next pull-up retries it:
                // if page 3 fails, page becomes 2 and the pull-up requests 3 again.
                if (page > 1) {
                    DetailsListActivity.this.page--;
                }
                cancelLoading();
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                Toast.makeText(DetailsListActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();

            }
        }, parms, IcApi.WITHDRAWALS_LIST);
    }


    private void initContent(WithdrawalsListBean bean) {
        // A null bean or list leaves the adapter as it is, which is already empty when page 1 was
        // requested.
        if (bean != null && bean.getList() != null && adapter != null) {
            adapter.setData(bean.getList());
        }
    }

    @Override
    public void initEvent() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down always restarts from page 1, which also resets the page field inside
                // getContentForPage.
                getContentForPage(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Raised before the request; rolled back if that page request fails.
                DetailsListActivity.this.page++;
                getContentForPage(DetailsListActivity.this.page);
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
    protected void onLoginResult(boolean isServerLoginSuccess) {

    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }
}
