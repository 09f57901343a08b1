/*
 * Lists the user's class projects in a pull-to-refresh ListView. refreshClass fetches one page
 * through RequestUtil.getProjectList; for page 1 it first shows the JSON cached under
 * "class_list", so rows appear before the network replies. analysisJson handles each reply by its
 * code: 1000 loads the projects and caches page 1, 1014 steps the page back, and 1026 shows the
 * no-course layout. Tapping a row opens one of two screens, chosen by the project's exist value.
 * The page, hasInit and isDestroy fields link the refresh callbacks to the lifecycle methods.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ProjectListBean;
import com.prilato.xiangxue.ui.activity.ClassDetailsActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.adapter.ProjectListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习的页面
 */
public class LearnFragment extends BaseFragment {

    private ListView classListView;
    //班级课程列表的适配器

    private ProjectListAdapter adapter;
    //上下拉刷新的view
    private PullToRefreshView refreshView;
    //网络异常的提示页面
    private  LinearLayout netHintLayout;
    //当页数是1时，加载缓存中的数据
    private  String classListStr;
    //暂无课程
    private RelativeLayout noCourseLayout;

    private final String TAG = "LearnFragment";
    /**
     * Set in onDestroyView and cleared in initViews. While it is true, refreshClass starts no
     * request, though callbacks already in flight still run.
     */
    private boolean isDestroy = false;

    public static LearnFragment getInstance(Context context){
        // Only the application context goes into the static field, so no activity is held by it.
        LearnFragment.context = context.getApplicationContext();

        LearnFragment fragment = new LearnFragment();
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_learn;
    }
    private static Context context;

    @Override
    protected void initViews() {
        isDestroy = false;
        netHintLayout = (LinearLayout) root.findViewById(R.id.netHintLayout);
        classListView = (ListView) root.findViewById(R.id.classListView);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
        noCourseLayout = (RelativeLayout) root.findViewById(R.id.noCourseLayout);
    }

    @Override
    protected void initEvents() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull always reloads page 1, which also resets the page field to 1.
                refreshClass(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is advanced before the request, and error or code 1014 steps it back.
                // For example, at page 2 a footer pull asks for 3; if that fails, page returns to
                // 2, and the next pull asks for 3 again.
                page++;
                refreshClass(page);
            }
        });
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && adapter.getData() != null && position < adapter.getData().size()){
                    ProjectListBean.ProjectBean bean = adapter.getData().get(position);
                    // An exist value of 0 opens ClassDetailsActivity with the project id, and 1
                    // opens LearnActivity with the class id. Any other value does nothing. Both
                    // ids are passed as strings.
                    switch (bean.getExist()){
                        case 0:
                            Intent classDetailsIntent = new Intent(getContext(), ClassDetailsActivity.class);
                            classDetailsIntent.putExtra("projectId",""+bean.getId());
                            getContext().startActivity(classDetailsIntent);
                            break;
                        case 1:
                            Intent learnIntent = new Intent(getContext(), LearnActivity.class);
                            learnIntent.putExtra("classId",""+bean.getClass_id());
                            getContext().startActivity(learnIntent);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 初始化适配器
        adapter = new ProjectListAdapter(getContext(),null,false);
        classListView.setAdapter(adapter);
        // The loading view is cancelled on a cache hit, on success or on error.
        showLoading();
        // 数据请求
        refreshClass(1);
        // Lets the next onResume skip its own page-1 request. onResume then clears the flag, so
        // later resumes refresh again.
        hasInit = true;
    }

    /**
     * Current 1-based page. It is written by refreshClass and decremented by error handling and by
     * code 1014.
     */
    private int page;


    /**
     * 刷新班级列表
     */
    public void refreshClass(int page){
        if (!isDestroy){
            //当页数为1时，显示缓存中的数据
            this.page = page;
            if(page == 1){
                classListStr = SaveUtil.getJSON(getContext(), "class_list");
                if(!TextUtils.isEmpty(classListStr)){
                    // Cached text goes through the same parsing as a network reply with page 1.
                    // The request below still runs and replaces the cached rows when it answers.
                    analysisJson(classListStr,page);
                    cancelLoading();
                }
            }
            Map<String, String> params = new HashMap<>();
            // The token is read from the "login_msg" store and is empty when none is saved.
            params.put("token", SaveUtil.getString(getContext(),"login_msg", "token", ""));
            params.put("page", "" + page);
            RequestUtil.getProjectList(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    if (refreshView != null){
                        // Both the header and the footer refresh are ended, because this callback
                        // does not know which pull started the request.
                        refreshView.onFooterRefreshComplete();
                        refreshView.onHeaderRefreshComplete();
                    }
                    LogUtils.e(TAG, "getProjectList..." + object);
                    // Uses the page this request was made for, not the field, which a later pull
                    // may already have changed.
                    analysisJson(object,page);
                    cancelLoading();
                }

                @Override
                public void error(String msg) {
                    // Page 1 is never rolled back. The parameter shadows the field, so the field
                    // is reached through LearnFragment.this.
                    if (page > 1){
                        LearnFragment.this.page--;
                    }
                    cancelLoading();
                    if (refreshView != null){
                        refreshView.onFooterRefreshComplete();
                        refreshView.onHeaderRefreshComplete();
                    }
                    // getContext() is null once the fragment is detached, so no toast is shown
                    // then.
                    if (getContext() != null){
                        Toast.makeText(getContext(),"网络请求失败！",Toast.LENGTH_SHORT).show();
                    }
                }
            },params, IcApi.GET_PROJECT_LIST);
        }
    }
    /**
     * 解析数据
     * @param object json数据
     * @param page 页数
     */
    private void analysisJson(Object object, int page) {
        try {
            // Any object whose string form is JSON is accepted. A reply without "code" changes
            // nothing.
            JSONObject root = new JSONObject("" + object);
            if (root.has("code")) {
                int code = root.getInt("code");
                toastErrorMsg(root);
                switch (code) {
                    case 1000:
                        noCourseLayout.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        ProjectListBean projectListBean = gson.fromJson("" + object, ProjectListBean.class);
                        if (projectListBean != null && adapter != null) {
                            List<ProjectListBean.ProjectBean> projectList = projectListBean.getProject();
                            // Only page 1 is written to the cache, so the cache always holds the
                            // first page of results.
                            if (page == 1) {
                                adapter.setData(projectList, false);
                                //保存数据
                                SaveUtil.SaveJSON(getContext(), "class_list", ""+object);
                            } else {
                                adapter.setData(projectList,true);
                            }
                        }
                        break;
                    case 1014:
                        // On page 1 this takes the field to 0, and the next footer pull then asks
                        // for page 1 again.
                        this.page--;
                        break;
                    case 1026:
                        // Only 1000 hides this layout again; other codes leave its visibility as
                        // it is.
                        noCourseLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private boolean hasInit;
    /**
     * 设置显示网络异常的页面
     * @param isConnected true.连接正常，false.连接异常
     */
    public void setNetLayoutVisibility(boolean isConnected){

        // Calls made before initViews has found the layout are ignored.
        if (netHintLayout != null){
            if (isConnected){
                netHintLayout.setVisibility(View.GONE);
            }else {
                netHintLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //如果已经初始化了，就不再请求一次班级数据了
        if (!hasInit){
            refreshClass(1);
        }
        // The flag is cleared after every resume, so only the first resume after initData is
        // skipped.
        hasInit = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(TAG,"onDestroyView...");
        isDestroy = true;
    }
}
