/*
 * Lists wallet detail records in pages with pull-to-refresh. getContentForPage stores the page and
 * sends it, with the saved login token, to the wallet-detail endpoint. On code 1000 it flattens
 * the reply's data object, whose values are arrays of records, into one WalletDetaileBean list for
 * the adapter, clearing the adapter first for page 1. Code 1026 shows noCourseLayout instead,
 * while 1014 and network errors step the page field back. The footer pull loads the next page and
 * the header pull reloads page 1.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.WalletDetaileBean;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.WalletDetailAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**明细界面
 */

public class DetailedActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshView refreshView;
    private ListView listView;
    private WalletDetailAdapter adapter;
    private int page;
    private RelativeLayout noCourseLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_detailed;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        refreshView = findViewById(R.id.refreshView);
        listView = findViewById(R.id.listView);
        noCourseLayout = findViewById(R.id.noCourseLayout);
        initData();
    }

    private void initData() {
        // Starts with no data; the first reply fills it through setData.
        adapter = new WalletDetailAdapter(this, null);
        listView.setAdapter(adapter);
        getContentForPage(1);
    }

    private void getContentForPage(int page) {
        this.page = page;
        Map<String, String> params = new HashMap<>();
        // Sends the token saved under login_msg, or an empty string when none was saved.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("page", "" + page);
        RequestUtil.getWalletDetaile(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getWalletDetaile=" + object);
                // Both indicators are stopped on every reply, because one callback serves both
                // header and footer pulls.
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                try {
                    JSONObject root = new JSONObject("" + object);
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                // Hidden on success, so a page that arrives after a 1026 reply
                                // replaces that layout.
                                noCourseLayout.setVisibility(View.GONE);
                                List<WalletDetaileBean> beanList = new ArrayList<>();
                                JSONObject data = root.getJSONObject("data");
                                // Each key of data holds an array of records, and entries from all
                                // keys are appended to beanList in the order keys() yields them. A
                                // value that is not an array throws JSONException, which discards
                                // the whole page.
                                Iterator<String> sIterator = data.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    JSONArray value = data.getJSONArray(key);
                                    if (value != null) {
                                        for (int i = 0; i < value.length(); i++) {
                                            JSONObject o = value.getJSONObject(i);
                                            Gson gson = new Gson();
                                            WalletDetaileBean bean = gson.fromJson("" + o, WalletDetaileBean.class);
                                            beanList.add(bean);
                                        }
                                    }
                                }
                                // The parameter, not the field, decides the clear, so only a reply
                                // to a page-1 request drops earlier rows.
                                if (page == 1 && adapter != null) {
                                    adapter.clearData();
                                }
                                initContent(beanList);
                                break;
                            case 1014:
                                // Steps the field back so the next footer pull requests this page
                                // number again. For example, after a 1014 for page 3 the field is
                                // 2, and the pull asks for 3.
                                DetailedActivity.this.page--;
                                break;
                            case 1026:
                                // Shows noCourseLayout; the adapter's contents are left untouched.
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // Rolls back only above page 1, so a failed first load keeps the field at 1; for
                // example, a failed page 2 leaves it at 1.
                if (page > 1) {
                    DetailedActivity.this.page--;
                }
                // Besides the rollback, only the indicators are stopped; no message is shown.
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
            }
        }, params, IcApi.GET_WALLET_DETAILE);
    }

    private void initContent(List<WalletDetaileBean> beanList) {
        // A page with no records still reaches setData as an empty list; only a null list or a
        // null adapter is skipped.
        if (beanList == null || adapter == null) {
            return;
        }
        adapter.setData(beanList);
    }

    @Override
    public void initEvent() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull-down restarts from page 1, which clears the adapter when the reply
                // succeeds.
                getContentForPage(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advanced before the request. Success keeps it, while a 1014 reply or a network
                // error steps it back.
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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }
}
