/*
 * Lists the user's organizations in a SideslipListView with a header and a load-more footer. More
 * pages load when the list is scrolled to the bottom and stops. The page field and the isLoading
 * flag coordinate the scroll listener with getContentForPage, whose callbacks ignore replies to
 * requests that are no longer the latest. Leaving an organization sends a delete request and
 * reloads page 1. Returning with RESULT_OK from AddOrganizeActivity also reloads page 1.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.OrganizeListBean;
import com.prilato.xiangxue.ui.activity.AddOrganizeActivity;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.OrganizeListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.SideslipListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrganizeActivity extends BaseActivity implements View.OnClickListener {

    private SideslipListView sideslipListView;
    private OrganizeListAdapter adapter;
    /**
     * Latest requested page; the callbacks compare it with their own page to drop stale replies.
     */
    private int page;
    /**
     * Request code matched in onActivityResult to reload after adding an organization.
     */
    private static final int ADD_ORGANIZE = 1300;
    private View bottomView;
    private TextView loadTv;
    private ProgressBar progressBar;
    /**
     * True while the latest list request is in flight, so the scroll listener does not start a
     * second load.
     */
    private boolean isLoading = false;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_organize;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        sideslipListView = (SideslipListView) findViewById(R.id.sideslipListView);

        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.addTv).setOnClickListener(this);
        initData();
    }

    private void initData() {
        adapter = new OrganizeListAdapter(new OrganizeListAdapter.Callback() {

            @Override
            public void click(View v) {
                // The clicked view's tag must carry that row's ListBean; its getFromid value
                // becomes the organizeid sent to the server.
                OrganizeListBean.ListBean bean = (OrganizeListBean.ListBean) v.getTag();
                SignOutOrganize(bean.getFromid());
            }
        },this,null);

        bottomView = getBottomView();
        // The footer and header are added before setAdapter; the header takes list position 0 and
        // the footer comes after the last row.
        sideslipListView.addFooterView(bottomView);
        sideslipListView.addHeaderView(getHeadView());
        sideslipListView.setAdapter(adapter);

        getContentForPage(1);
    }

    private void SignOutOrganize(int organize_id) {
        Map<String, String> params = new HashMap();
        params.put("organizeid", organize_id + "");
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        RequestUtil.deleteOrganize(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {

                LogUtils.e(TAG, "deleteOrganize=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")){
                            case 1000:
                                // After a successful delete the list restarts from page 1; any
                                // other code leaves it as it is.
                                getContentForPage(1);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(MyOrganizeActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.DELETE_ORGANIZE);
    }

    private void getContentForPage(int page) {
        // The field is set before sending so a newer call replaces it. For example, a page-2
        // request is in flight when onActivityResult calls getContentForPage(1). The late page-2
        // reply sees 2 != 1 and returns without touching the list or isLoading.
        this.page = page;
        Map<String, String> params = new HashMap();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("page", "" + page);
        // Cleared at the start of both callbacks of the latest request.
        isLoading = true;
        RequestUtil.getOrganizeList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                if (page != MyOrganizeActivity.this.page) {
                    return;
                }
                isLoading = false;
                LogUtils.e(TAG, "getOrganizeList..." + object);

                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")){
                            // Only code 1000 changes the list; other codes leave the rows as they
                            // are.
                            case 1000:
                                Gson gson = new Gson();
                                OrganizeListBean organizeListBean = gson.fromJson(object + "", OrganizeListBean.class);
                                // A page-1 reply replaces the rows; later pages are passed to
                                // setData with the existing rows kept.
                                if (page == 1&& adapter != null) {
                                    adapter.clearData();
                                }
                                initContent(organizeListBean);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                if (page != MyOrganizeActivity.this.page) {
                    return;
                }
                isLoading = false;
                if (page > 1) {
                    // Steps back one page so the next scroll to the bottom asks for the same page
                    // again. For example, a failed page 3 sets the field to 2.
                    MyOrganizeActivity.this.page = page - 1;
                }
                Toast.makeText(MyOrganizeActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_ORGANIZE_LIST);
    }

    private void initContent(OrganizeListBean organizeListBean) {
        if (organizeListBean != null && adapter != null) {
            adapter.setData(organizeListBean.getList());
        }
    }

    @Override
    public void initEvent() {
        sideslipListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Cached from onScroll, because onScrollStateChanged gets no positions.
            public int lastItem;
            public int totalItemCount;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //头部不刷新
                if(totalItemCount==lastItem && scrollState==SCROLL_STATE_IDLE) {//到达最底部，并且已经停止滑动，则加载更多
                   if (!isLoading){
                       // The field is raised before the request; the error callback rolls it back
                       // if the request fails.
                       MyOrganizeActivity.this.page++;
                       getContentForPage(MyOrganizeActivity.this.page);
                   }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
    }

    private View getBottomView() {
        // Inflated with no parent; progressBar and loadTv are kept in fields from this footer
        // view.
        View view = getLayoutInflater().inflate(R.layout.load_more_item_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadTv = (TextView) view.findViewById(R.id.loadTv);
        return view;
    }

    private View getHeadView() {
        View view = getLayoutInflater().inflate(R.layout.organize_list_head_view_layout,null);
        return view;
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
            case R.id.addTv:
                Intent addIntent = new Intent(this, AddOrganizeActivity.class);
                startActivityForResult(addIntent, ADD_ORGANIZE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads the list; a cancelled add leaves it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_ORGANIZE:
                    // Restarts from page 1 so the newly added organization appears.
                    getContentForPage(1);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
