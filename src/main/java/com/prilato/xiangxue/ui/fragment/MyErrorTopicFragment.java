/*
 * Shows the user's wrong-answer topics in a paged list and lets each one be deleted after a
 * confirmation dialog. Loading follows the same path as the collection list. getContentForPage
 * stores the page, posts the token and page to the error topic endpoint, and on code 1000 parses a
 * CollectionBean. initContent converts each item's shoucang value into a collection flag before
 * the adapter receives the list. The adapter's delete button calls back into showDialog.
 * Confirming runs deleteTopic, which on success reloads page 1 so the removed row disappears.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CollectionBean;
import com.prilato.xiangxue.ui.adapter.MyErrorTopicAdapter;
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
 * 我的错题
 */
public class MyErrorTopicFragment extends BaseFragment {

    private static final String TAG = "MyErrorTopicFragment";
    private ListView listView;
    private MyErrorTopicAdapter adapter;
    private PullToRefreshView refreshView;
    private View noCourseLayout;
    /**
     * Page of the latest request. The footer listener increments it and the callbacks may roll it
     * back so the same page is retried.
     */
    private int page;
    /**
     * Set in onDestroyView and reset in initViews. While true, getContentForPage sends nothing.
     */
    private boolean isDestory = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_error_topic_layout;
    }

    @Override
    protected void initViews() {
        isDestory = false;
        listView = (ListView) root.findViewById(R.id.listView);
        noCourseLayout = root.findViewById(R.id.noCourseLayout);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole loaded list with type "error" and the tapped position, so
                // ReDoTopicActivity can page through all loaded topics.
                if (adapter.getData() != null && adapter.getData().size() > 0) {
                    Intent redoIntent = new Intent(getContext(),ReDoTopicActivity.class);
                    CollectionBean bean = new CollectionBean();
                    bean.setCollect(adapter.getData());
                    redoIntent.putExtra("type","error");
                    redoIntent.putExtra("collectTopics",bean);
                    redoIntent.putExtra("position",position);
                    startActivity(redoIntent);
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down restarts at page 1. The true flag lets toastErrorMsg report the
                // server's reply to the user's own gesture.
                getContentForPage(1, true);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advanced before the request. If page 3 fails or returns 1014, the field drops
                // back to 2.
                page++;
                getContentForPage(page,true);
            }
        });
    }

    @Override
    protected void initData() {
        showLoading();
        // The adapter reports row button clicks through this callback. Only the delete button is
        // handled.
        adapter = new MyErrorTopicAdapter(getContext(), new MyErrorTopicAdapter.Callback() {
            @Override
            public void click(View v) {
                switch (v.getId()) {
                    case R.id.deleteBtn:
                        // The button's tag is read as the row position. The size check keeps a
                        // stale tag from indexing past the current list.
                        int position = (int) v.getTag();
                        if (adapter.getData() != null && adapter.getData().size() > position) {
                            showDialog("确定删除该错题吗？",adapter.getData().get(position).getId());
                        }
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        getContentForPage(1,false);
    }

    private void showDialog(String content, int topicId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Not cancelable, so the dialog closes only through cancelTv or enterTv.
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();

        TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);

        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView enterTv = (TextView) dialog.findViewById(R.id.enterTv);
        // The topic id rides on the confirm view's tag and is read back in the click handler.
        enterTv.setTag(topicId);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int topicId = (int) v.getTag();
                deleteTopic(topicId);
                dialog.dismiss();
            }
        });
    }

    private void deleteTopic(int topicId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
        params.put("topicid", "" + topicId);
        RequestUtil.deleteTopic(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "deleteTopic..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    // Unlike list loads, the delete reply always goes to toastErrorMsg, since the
                    // user asked for it.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                if (getContext() != null) {
                                    Toast.makeText(getContext(),"删除成功",Toast.LENGTH_SHORT).show();
                                }
                                // Reloading page 1 resets the page field and clears the adapter
                                // before refilling it. Passing false skips a second toastErrorMsg
                                // call. Codes other than 1000 leave the list as it is.
                                getContentForPage(1, false);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // Only a toast on network failure; the list is not reloaded.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, params, IcApi.DELETE_ERROR_TOPIC);
    }

    public void getContentForPage(final int page, final boolean isUser) {
        if(isDestory){
            return;
        }

        this.page = page;
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
        params.put("page", "" + page);
        RequestUtil.myTopicList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "myErrorTopicList..." + object);
                // Both spinners are stopped whichever gesture started the request.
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
                                // Only page 1 clears the adapter before new rows are set.
                                if (page == 1) {
                                    if (adapter != null) {
                                        adapter.clearData();
                                    }
                                }
                                initContent(collectionBean);
                                break;
                            case 1014:
                                // The field steps back regardless of its value, so 1 becomes 0 and
                                // the next pull-up requests page 1.
                                MyErrorTopicFragment.this.page--;
                                break;
                            // Page 1 clears the list before the empty-state layout is shown; later
                            // pages keep their rows.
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
                // Runs after a JSONException as well, because the catch only logs.
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                // Tests the captured parameter, so a failed first page keeps the field at 1.
                if (page > 1) {
                    MyErrorTopicFragment.this.page--;
                }
                cancelLoading();
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, params, IcApi.MY_ERROR_TOPIC_LIST);
    }

    private void initContent(CollectionBean collectionBean) {
        if (collectionBean != null && collectionBean.getCollect() != null && adapter != null) {
            for (int i = 0; i < collectionBean.getCollect().size(); i++) {
                CollectionBean.CollectBean bean = collectionBean.getCollect().get(i);
                // A shoucang of 0 clears the flag and 1 sets it. Any other value leaves the bean's
                // flag untouched.
                switch (bean.getShoucang()){
                    case 0:
                        bean.setCollection(false);
                        break;
                    case 1:
                        bean.setCollection(true);
                        break;
                }
            }
            adapter.setData(collectionBean.getCollect());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestory = true;
    }
}
