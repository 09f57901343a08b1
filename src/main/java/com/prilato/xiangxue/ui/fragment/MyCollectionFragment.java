/*
 * Shows the user's collected topics in a paged list with pull-down refresh and pull-up loading.
 * Every load goes through getContentForPage. It stores the requested page in the shared page field
 * and sends the saved token and page number to the collection list endpoint. On code 1000 it
 * parses the body with Gson into a CollectionBean, which initContent hands to the adapter. The
 * footer listener advances page before requesting, and the callbacks step it back on some
 * failures.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CollectionBean;
import com.prilato.xiangxue.ui.adapter.MyCollectionAdapter;
import com.prilato.xiangxue.ui.more.ReDoTopicActivity;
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

/**
 * 我的收藏
 */
public class MyCollectionFragment extends BaseFragment {

    private static final String TAG = "MyCollectionFragment";
    private ListView listView;
    private MyCollectionAdapter adapter;
    private PullToRefreshView refreshView;
    private View noCourseLayout;
    /**
     * Last page requested. The footer listener increments it and the response handlers may step it
     * back, so the next pull-up retries that page.
     */
    private int page;
    /**
     * Set in onDestroyView and cleared in initViews. getContentForPage returns early while it is
     * true, so no request starts after the view is torn down.
     */
    private boolean isDestroy;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_collection_layout;
    }

    @Override
    protected void initViews() {
        isDestroy = false;
        listView = (ListView) root.findViewById(R.id.listView);
        noCourseLayout = root.findViewById(R.id.noCourseLayout);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
    }

    @Override
    protected void initEvents() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Wraps the adapter's whole list in a new CollectionBean, so ReDoTopicActivity
                // receives every loaded topic plus the tapped position.
                if (adapter.getData() != null && adapter.getData().size() > 0) {
                    Intent redoIntent = new Intent(getContext(),ReDoTopicActivity.class);
                    CollectionBean bean = new CollectionBean();
                    bean.setCollect(adapter.getData());
                    redoIntent.putExtra("type","collection");
                    redoIntent.putExtra("collectTopics",bean);
                    redoIntent.putExtra("position",position);
                    startActivity(redoIntent);
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
               // Pull-down always restarts from page 1. Passing true lets toastErrorMsg run,
               // because the user started this load.
               getContentForPage(1,true);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Incremented before the request. For example, going from page 2 to 3, a failed or
                // 1014 response brings the field back to 2.
                page++;
                getContentForPage(page,true);
            }
        });
    }

    @Override
    protected void initData() {
        // The indicator opened here is closed by cancelLoading in either callback. The first load
        // passes false, so toastErrorMsg is skipped.
        showLoading();
        adapter = new MyCollectionAdapter(getContext());
        listView.setAdapter(adapter);

        getContentForPage(1,false);
   }

    public void getContentForPage(final int page, final boolean isUser) {
        if(isDestroy){
            return;
        }

        this.page = page;
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
        params.put("page", "" + page);
        RequestUtil.myTopicList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "myCollectionList..." + object);
                // Both header and footer are completed whichever gesture started the request.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                try {
                    JSONObject root = new JSONObject("" + object);
                    if(isUser){
                        toastErrorMsg(root);
                    }
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                CollectionBean collectionBean = gson.fromJson("" + object, CollectionBean.class);
                                // Only page 1 clears the adapter first; later pages go straight to
                                // initContent.
                                if (page == 1) {
                                    if (adapter != null) {
                                        adapter.clearData();
                                    }
                                }
                                initContent(collectionBean);
                                break;
                            case 1014:
                                // Steps back even at page 1 (1 becomes 0), so the next pull-up
                                // asks for page 1 again.
                                MyCollectionFragment.this.page--;
                                break;
                            // Shows the empty-state layout, and clears the list only when the
                            // request was for page 1.
                            case 1026:
                                if (page == 1 && adapter != null) {
                                    adapter.clearData();
                                }
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a JSONException, since the catch only prints the trace.
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                // Tests the captured parameter: a failed page 3 sets the field back to 2, while a
                // failed page 1 leaves it at 1.
                if (page > 1) {
                    MyCollectionFragment.this.page--;
                }
                cancelLoading();
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, params, IcApi.MY_COLLECTION_LIST);
    }

    private void initContent(CollectionBean collectionBean) {
        // If any piece is null, the adapter keeps its current rows.
        if (collectionBean != null && collectionBean.getCollect() != null && adapter != null) {
            adapter.setData(collectionBean.getCollect());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroy = true;
    }
}
