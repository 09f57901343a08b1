/*
 * Lists the user's exam papers with pull-down refresh and pull-up paging, and opens
 * TestPaperDetailsActivity for a tapped paper. getContentForPage records the requested page in the
 * page field, posts page and token to the exam list endpoint, and on code 1000 parses a
 * MyExamBean. initContent passes its exam list to the adapter. Footer pulls advance page before
 * requesting, and code 1014 or a network error rolls it back.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyExamBean;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;
import com.prilato.xiangxue.ui.adapter.MyTestPagerAdpter;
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

public class MyTestPagerFragment extends BaseFragment {
    private ListView listView;
    private MyTestPagerAdpter adapter;
    private PullToRefreshView refreshView;
    private View noCourseLayout;
    private static final String TAG = "MyTestPagerFragment";
    /**
     * Page of the latest request, shared by the footer listener and both response callbacks.
     */
    private int page;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_test_pager_layout;
    }

    @Override
    protected void initViews() {
        listView = (ListView) root.findViewById(R.id.listView);
        noCourseLayout = root.findViewById(R.id.noCourseLayout);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds-checks the position against the loaded list. The paper id is sent as a
                // string with type "exam".
                if (adapter != null && adapter.getData() != null && adapter.getData().size() > position) {
                    MyExamBean.ExamlistBean bean = adapter.getData().get(position);
                    Intent testpaperIntent = new Intent(getContext(), TestPaperDetailsActivity.class);//试卷详情
                    testpaperIntent.putExtra("id", "" + bean.getPaperid());
                    testpaperIntent.putExtra("type", "exam");
                    startActivity(testpaperIntent);
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down reloads page 1 with true, so toastErrorMsg reports the server's reply.
                getContentForPage(1, true);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Incremented before the request. For example, 1 becomes 2, and a 1014 reply or
                // failure sets it back to 1.
                page++;
                getContentForPage(page, true);
            }
        });

    }

    @Override
    protected void initData() {
        // Closed by cancelLoading in either callback. The first load passes false, so no server
        // message is toasted.
        showLoading();
        adapter = new MyTestPagerAdpter(getContext());
        listView.setAdapter(adapter);

        getContentForPage(1,false);
    }

    /**
     * 查询我的试卷
     *
     * @param page
     */
    private void getContentForPage(final int page, final boolean isUser) {
        // No destroyed-view check here, so a request runs whenever this method is called.
        this.page = page;
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
        RequestUtil.myExamList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "MyExamList..." + object);
                // Completes both refresh directions regardless of which one started the load.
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
                                MyExamBean myExamBean = gson.fromJson("" + object, MyExamBean.class);
                                // Only page 1 clears old rows before initContent adds the new
                                // list.
                                if (page == 1) {
                                    if (adapter != null) {
                                        adapter.clearData();
                                    }
                                }
                                initContent(myExamBean);
                                break;
                            case 1014:
                                // Decrements even at page 1, leaving 0 so the next pull-up asks
                                // for page 1.
                                MyTestPagerFragment.this.page--;
                                break;
                            case 1026:
                                // Shows only the empty-state layout; any rows already in the
                                // adapter stay as they are.
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a JSONException too, because the catch only prints the trace.
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                // Compares the captured parameter, so a failed first page leaves the field at 1.
                if (page > 1) {
                    MyTestPagerFragment.this.page--;
                }
                cancelLoading();
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, params, IcApi.MY_EXAM_LIST);
    }

    private void initContent(MyExamBean myExamBean) {
        // Any null piece leaves the adapter's rows unchanged.
        if (myExamBean != null && myExamBean.getExamlist() != null && adapter != null) {
            adapter.setData(myExamBean.getExamlist());
        }
    }
}
