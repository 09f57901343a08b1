/*
 * Shows the user's notices as a paged list loaded from the server, and opens a detail screen when
 * a row is tapped. Resuming the fragment or pulling down loads page 1 with a loading dialog, while
 * pulling up asks for the next page without one. Every request goes through getContentForPage,
 * whose callback picks an action by the response code: 1000 parses the list with Gson and hands it
 * to the adapter, 1026 shows the empty layout, and other codes toast the server message. The page
 * field is shared by the footer listener and the callback, which moves it back when a request
 * fails.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyNoticeBean;
import com.prilato.xiangxue.ui.adapter.NoticeListAdapter;
import com.prilato.xiangxue.ui.more.NoticeDetailsActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListFragment extends BaseFragment {

    private ListView listView;
    private NoticeListAdapter adapter;
    private RelativeLayout noCourseLayout;
    private View netHintLayout;
    private PullToRefreshView refreshView;
    /**
     * Last page number requested. getContentForPage sets it, the footer listener increments it,
     * and the callback decrements it on code 1014 or on a network error.
     */
    private int page;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
    }

    @Override
    protected void initViews() {
        listView = (ListView) root.findViewById(R.id.listView);
        noCourseLayout = (RelativeLayout) root.findViewById(R.id.noCourseLayout);
        netHintLayout = root.findViewById(R.id.netHintLayout);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions that have no item in the adapter's data.
                if (adapter != null && adapter.getData() != null && position < adapter.getData().size()) {
                    MyNoticeBean.NoticelistBean bean = adapter.getData().get(position);
                    Intent intent = new Intent(getContext(), NoticeDetailsActivity.class);
                    // The id and type are sent to the detail activity as strings, built by
                    // concatenating with "".
                    intent.putExtra("id", bean.getId() + "");
                    intent.putExtra("type", bean.getType() + "");
                    startActivity(intent);
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pulling down always restarts at page 1, and the page-1 branch in the callback
                // clears the old rows.
                getContentForPage(1, true);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is advanced before the request. A 1014 response or a network error
                // rolls it back.
                page++;
                getContentForPage(page, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment, including coming back from the detail screen, reloads page
        // 1 with the dialog.
        getContentForPage(1, true);
    }

    @Override
    protected void initData() {
        adapter = new NoticeListAdapter(getContext(), 1);
        listView.setAdapter(adapter);
    }

    private void getContentForPage(final int page, boolean isShowDialog) {
        this.page = page;
        Map<String, String> param = new HashMap<>();
        // The token comes from the saved login_msg store, with an empty string as the default.
        String token = SaveUtil.getString(getContext(), "login_msg", "token", "");
        param.put("token", token);
        param.put("page", page + "");
        if (isShowDialog) {
            showLoading();
        }
        RequestUtil.getNoticeList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object obj) {
                cancelLoading();
                LogUtils.e("ContentValues", "getNoticeList..." + obj);
                // Both refresh indicators are stopped whichever gesture started the request, so
                // neither is left spinning.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                try {
                    // The response is read twice: once as a JSONObject to get the code, then by
                    // Gson into the full bean.
                    JSONObject object = new JSONObject(obj + "");
                    // A response with no code key only stops the loading indicators.
                    if (object.has("code")) {
                        switch (object.getInt("code")) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                MyNoticeBean myNoticeBean = gson.fromJson(obj + "", MyNoticeBean.class);
                                // Only page 1 clears the old rows first. For later pages, setData
                                // receives just the new page's list.
                                if (page == 1) {
                                    if (adapter != null) {
                                        adapter.clearData();
                                    }
                                }
                                initContent(myNoticeBean);
                                break;
                            case 1014:
                                // Example: a pull-up from page 2 asks for page 3. If the server
                                // answers 1014, the field goes back to 2, so the next pull-up asks
                                // for 3 again.
                                NoticeListFragment.this.page--;
                                toastErrorMsg(object);
                                break;
                            case 1026:
                                // The empty layout is hidden again only by a later 1000 response.
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                toastErrorMsg(object);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                // Page 1 is never rolled back, so the field cannot drop to 0. Example: a failed
                // request for page 4 leaves page at 3, while a failed reload of page 1 leaves it
                // at 1.
                if (page > 1) {
                    NoticeListFragment.this.page--;
                }
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                // getContext() is null once the fragment is detached, so the toast is skipped
                // then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, param, IcApi.NOTICE_LIST);
    }

    /**
     * If the bean or its list is null, the adapter keeps its current rows.
     */
    private void initContent(MyNoticeBean myNoticeBean) {
        LogUtils.e("ContentValues", "initContent..." + myNoticeBean);
        if (myNoticeBean != null) {
            if (myNoticeBean.getNoticelist() != null) {
                if (adapter != null) {
                    adapter.setData(myNoticeBean.getNoticelist());
                }
            }
        }
    }
}
