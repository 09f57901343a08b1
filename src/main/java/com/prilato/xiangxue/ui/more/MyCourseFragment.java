/*
 * Shows the user's purchased courses in a paged pull-to-refresh list. initData first replays the
 * reply cached under "my_course" and then quietly reloads page 1. When there is no cache, it loads
 * page 1 with a loading indicator instead. Header pulls reload page 1 and footer pulls advance the
 * shared page counter; every reply goes through analysisJSON, which clears the list on page 1,
 * passes courses to the adapter and steps the counter back on code 1014. Between initViews and
 * onDestroyView the fragment receives network-state events from EventBus to show or hide the
 * offline hint, and tapping a row opens that course's details.
 */
package com.prilato.xiangxue.ui.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyCourseListBean;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.adapter.MyCourseAdapter;
import com.prilato.xiangxue.ui.fragment.BaseFragment;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.weight.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程
 */
public class MyCourseFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;

    /**
     * 无课程时的布局
     */
    private RelativeLayout noCourseLayout;
    /**
     * 网络异常的提示
     */
    private View netHintLayout;

    private MyCourseAdapter adapter;

    private final String TAG = "MyCourseFragment";

    private PullToRefreshView refreshView;

    //翻页的参数
    private int page;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_course;
    }

    @Override
    protected void initViews() {
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists; EventBus finds onEventMainThread by its name.
        EventBus.getDefault().register(this);

        listView = (ListView) root.findViewById(R.id.listView);
        noCourseLayout = (RelativeLayout) root.findViewById(R.id.noCourseLayout);
        netHintLayout = root.findViewById(R.id.netHintLayout);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);

        // Records a page-view statistics event each time the view is built.
        StatisticsUtil.statisticsEvent(getContext(),"page_wodekecheng");
    }

    @Override
    protected void initEvents() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Page 1 is requested with the loading indicator, and its reply clears the list
                // before new rows are added.
                loadPage(1,true);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The counter moves before the request, so a failed load has to undo it; error()
                // and code 1014 do that, so page 2 becomes 3 and a failure returns it to 2.
                page++;
                loadPage(page,false);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the loaded data before the row is read, so taps past
                // the last item are ignored.
                if (adapter != null && adapter.getData() != null && adapter.getData().size() > position) {
                    MyCourseListBean.CourselistBean bean = adapter.getData().get(position);
                    Intent intent = new Intent(getContext(), CourseDetailsActivity.class);
                    // The id is turned into text and parsed as an int, so an id that is not a
                    // whole number throws NumberFormatException here.
                    intent.putExtra("courseId", Integer.parseInt("" + bean.getId()));
                    intent.putExtra("type", bean.getType());
                    intent.putExtra("isFirst", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * True until the first loadPage call and reset in onDestroyView; in this class it is read only
     * by the logging in setUserVisibleHint.
     */
    private boolean isInit = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e(TAG, "setUserVisibleHint..." + isVisibleToUser + " isInit=" + isInit);
        if (isVisibleToUser && isInit) {
            LogUtils.e(TAG, "setUserVisibleHint2..." + isVisibleToUser + " isInit=" + isInit);
        }
    }

    /**
     * 解析JSON文件
     */
    private void analysisJSON(String myCourseStr) {
        try {
            // Text that is not valid JSON ends in the catch block and leaves the list unchanged.
            JSONObject root = new JSONObject("" + myCourseStr);
            if (root.has("code")) {
                switch (root.getInt("code")) {
                    case 1000:// 获取成功
                        noCourseLayout.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        MyCourseListBean myCourseListBean = gson.fromJson("" + myCourseStr, MyCourseListBean.class);
                        // Only page-1 replies clear the list and are cached, so the cache holds
                        // the first page. When the cache is replayed on first start, page is still
                        // 0, so it is shown without being cleared or saved again. The fresh page-1
                        // reply then replaces it.
                        if (page == 1) {
                            adapter.clearData();
                            SaveUtil.SaveJSON(getContext(), "my_course", myCourseStr);
                        }
                        initContent(myCourseListBean);
                        break;
                    case 1014:
                        toastErrorMsg(root);
                        // Stepping back makes the next footer pull ask for the same page again: a
                        // 1014 on page 3 sets page to 2, and the next pull requests 3.
                        page--;
                        break;
                    case 1026:// 未购买课程
                        // The no-course reply is cached as well, so the next start shows the empty
                        // layout at once; the list itself is not cleared here.
                        SaveUtil.SaveJSON(getContext(), "my_course", myCourseStr);
                        noCourseLayout.setVisibility(View.VISIBLE);
                        break;
                    default://提示信息
                        toastErrorMsg(root);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        adapter = new MyCourseAdapter(getContext());
        listView.setAdapter(adapter);

        LogUtils.e(TAG, "initData...");
        String myCourseStr = SaveUtil.getJSON(getContext(), "my_course");

        if (!TextUtils.isEmpty(myCourseStr)) {
            analysisJSON(myCourseStr);
            // Cached courses are already on screen, so page 1 is refreshed without the loading
            // indicator.
            loadPage(1, false);
        } else {
            loadPage(1, true);
        }
    }

    /**
     * 加载数据
     */
    private void loadPage(final int page, boolean isShowLoading) {
        // Without a context nothing is sent and page keeps its value.
        if (getContext() != null) {
            // The field follows the latest request, which the success callback uses to drop
            // replies for earlier pages.
            this.page = page;
            Map<String, String> params = new HashMap<>();
            params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
            params.put("page", "" + page);
            if (isShowLoading)
                showLoading();
            RequestUtil.getMyCourseList(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    // A reply for a page that is no longer the current one is ignored.
                    if (page != MyCourseFragment.this.page)
                        return;
                    cancelLoading();
                    LogUtils.e(TAG, "getMyCourseList..." + object);
                    // Both indicators are completed whichever pull started the load, since the
                    // same callback serves both.
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                    analysisJSON("" + object);
                }

                @Override
                public void error(String msg) {
                    // Only pages above 1 step back, so a failed page-1 load keeps page at 1 rather
                    // than 0.
                    if (page > 1) {
                        MyCourseFragment.this.page--;
                    }
                    cancelLoading();
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                    // The reply can arrive after the fragment is detached, so the toast is shown
                    // only while a context exists.
                    if (getContext() != null)
                        Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }, params, IcApi.GET_MY_COURSE_LIST);

            isInit = false;
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void initContent(MyCourseListBean myCourseListBean) {
        // A reply without a course list leaves the adapter as it is.
        if (myCourseListBean.getCourselist() != null) {
            if (adapter != null)
                adapter.setData(myCourseListBean.getCourselist());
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
    public void onDestroyView() {//Fragment页面销毁时会调用
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Reset so the next view starts from the initial state.
        isInit = true;
    }
}
