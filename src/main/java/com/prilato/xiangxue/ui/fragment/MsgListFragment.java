/*
 * Loads the user's notices page by page from IcApi.MSG_LIST into a pull-to-refresh list and opens
 * NoticeDetailsActivity for a tapped row. getContentForPage is the only request path: onResume and
 * a header pull ask for page 1 with a loading dialog, while a footer pull moves page forward and
 * asks without one. The page field is shared state: each call sets it to the requested page, and
 * the callbacks step it back when a request is refused or fails. Responses with code 1000 are
 * parsed with Gson into MyNoticeBean and handed to the adapter, and page 1 clears the old rows
 * first.
 */
package com.prilato.xiangxue.ui.fragment;

import static android.content.ContentValues.TAG;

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

public class MsgListFragment extends BaseFragment {
    private RelativeLayout noCourseLayout;
    private View netHintLayout;
    private ListView listView;
    /**
     * Last requested page number. The footer listener increments it before requesting, and error
     * paths decrement it so the same page can be retried.
     */
    private int page;
    private NoticeListAdapter adapter;
    private PullToRefreshView refreshView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg_list;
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
                // Guards against positions past the adapter's data, for example a tap while the
                // list is being reloaded.
                if (adapter != null && adapter.getData() != null && position < adapter.getData().size()) {
                    MyNoticeBean.NoticelistBean listBean = adapter.getData().get(position);
                    Intent intent = new Intent(getContext(), NoticeDetailsActivity.class);
                    // Both values are sent as strings by concatenating them with "".
                    intent.putExtra("id", "" + listBean.getId());
                    intent.putExtra("type", "" + listBean.getType());
                    startActivity(intent);
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getContentForPage(1, true);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advanced before the request; success leaves it there, while code 1014 or a
                // network error steps it back.
                page = page + 1;
                getContentForPage(page, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, so coming back from a details screen re-fetches the list
        // and resets paging.
        getContentForPage(1, true);
    }

    @Override
    protected void initData() {
        adapter = new NoticeListAdapter(getContext(), 2);
        listView.setAdapter(adapter);
    }

    private void getContentForPage(final int pageInt, boolean showLoading) {
        // Also resets paging when page 1 is requested from onResume or a header pull.
        this.page = pageInt;
        Map<String, String> params = new HashMap();
        // Uses the stored login token, defaulting to "" when none is saved.
        params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
        params.put("page", pageInt + "");

        // Only loads that asked for it show the dialog, but both callbacks call cancelLoading
        // regardless.
        if (showLoading) showLoading();
        RequestUtil.getNoticeList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                cancelLoading();
                LogUtils.e(TAG,"getMsgList..."+object);
                // Both the header and footer indicators are ended whichever pull started the
                // request.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                try {
                    // The response is turned into a string and parsed. A body without a "code" key
                    // changes nothing else, and a parse failure is only printed.
                    JSONObject root = new JSONObject(object+"");
                    if(root.has("code")){
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                MyNoticeBean myNoticeBean = gson.fromJson(object + "", MyNoticeBean.class);
                                // Only page 1 clears the existing rows, so a refresh replaces the
                                // list while later pages leave the current rows for setData.
                                if (pageInt == 1) {
                                    if (adapter != null) {
                                        adapter.clearData();
                                    }
                                }
                                noCourseLayout.setVisibility(View.GONE);
                                initContent(myNoticeBean);
                                break;
                            // Shows the empty-list layout and leaves both the adapter rows and
                            // page untouched.
                            case 1026:
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                            case 1014:
                                toastErrorMsg(root);
                                // Stepped back even on page 1, which leaves page at 0; the next
                                // footer pull then requests page 1 again.
                                page--;
                                break;
                            default:
                                toastErrorMsg(root);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(String error) {
                cancelLoading();
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                // The toast is skipped when the fragment is no longer attached.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
                // Only later pages are stepped back, so a failed footer load of page 3 resets page
                // to 2, and the next pull asks for 3 again.
                if (pageInt > 1) {
                    page--;
                }
            }
        }, params, IcApi.MSG_LIST);
    }

    private void initContent(MyNoticeBean myNoticeBean) {
        LogUtils.e(TAG,"initContent..."+myNoticeBean);
        // Nothing is changed when the response carries no notice list.
        if (myNoticeBean != null && myNoticeBean.getNoticelist() != null && adapter != null) {
            adapter.setData(myNoticeBean.getNoticelist());
        }
    }
}
