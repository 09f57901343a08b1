/*
 * Shows the user's paged project list in a pull-to-refresh ListView and opens LearnActivity for a
 * tapped row. initData first renders the first-page JSON cached under "my_project", then asks the
 * server for page 1. Header pulls reload page 1 and footer pulls request the next page. Every
 * response goes through analysisJson, which branches on the "code" field. The page field is shared
 * by the footer listener, refreshClass and the failure paths, and the failure paths step it back
 * when a later page fails.
 */
package com.prilato.xiangxue.ui.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ProjectListBean;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.adapter.ProjectListAdapter;
import com.prilato.xiangxue.ui.fragment.BaseFragment;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProjectFragment extends BaseFragment {
    private final String TAG = "MyProjectFragment";
    private View noCourseLayout;
    private ProjectListAdapter adapter;
    /**
     * Current page number: refreshClass sets it, the footer listener increments it, and a failed
     * request or code 1014 decrements it.
     */
    private int page;
    private ListView classListView;
    private PullToRefreshView refreshView;
    /**
     * Cleared after every refreshClass call and set again in onDestroyView.
     */
    private boolean isInit = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_project;
    }

    @Override
    protected void initViews() {
        classListView = (ListView)root.findViewById(R.id.classListView);
        noCourseLayout = root.findViewById(R.id.noCourseLayout);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
        StatisticsUtil.statisticsEvent(getContext(),"page_wodexuexilvcheng");
    }

    @Override
    protected void initEvents() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // refreshClass resets the page field to 1, so a header pull starts paging over
                // without showing the loading dialog.
                refreshClass(1,false);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The increment happens before the request; if it fails, the error callback steps
                // back, e.g. 2 becomes 3 and then 2 again, so the next pull asks for page 3 once
                // more.
                page++;
                refreshClass(page,false);
            }
        });
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps when the adapter holds no data or the position is past the end of
                // its list.
                if (adapter!=null&&adapter.getData()!=null&&adapter.getData().size()>position){
                    ProjectListBean.ProjectBean bean=adapter.getData().get(position);
                    Intent learnIntent=new Intent(getActivity(),LearnActivity.class);
                    learnIntent.putExtra("classId",""+bean.getClass_id());
                    startActivity(learnIntent);
                }
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void initData() {
        // The adapter starts with null data, so the list stays empty until analysisJson supplies
        // the first page.
        adapter=new ProjectListAdapter(getContext(),null,true);
        classListView.setAdapter(adapter);
        String myProjectStr= SaveUtil.getJSON(getContext(),"my_project");
        // With a cached first page, it is shown at once and refreshed quietly; without one, the
        // loading dialog appears only if the fragment is visible to the user.
        if (!TextUtils.isEmpty(myProjectStr)){
            analysisJson(myProjectStr,1);
            refreshClass(1,false);
        }else {
            if (getUserVisibleHint()){
                refreshClass(1,true);
            }else {
                refreshClass(1,false);
            }
        }
    }
    /**
     * Returns without a request when the fragment has no context. It stores the page before
     * sending so that the footer listener and error path work from it, and sends the saved token,
     * or "" if none is saved.
     */
    public void refreshClass(final int page, boolean isShowLoading){
        if (getContext()==null){
            return;
        }
        this.page=page;
        Map<String,String> params=new HashMap<>();
        params.put("token", SaveUtil.getString(getContext(),"login_msg","token",""));
        params.put("page",""+page);
        if (isShowLoading){
            showLoading();
        }
        RequestUtil.getMyProjectList(new LearnTask.IRequestCallback(){
            @Override
            public void success(Object object) {
                refreshView.onFooterRefreshComplete();
                refreshView.onHeaderRefreshComplete();
                LogUtils.e(TAG,"getMyProjectList..."+object);
                // Uses the captured page parameter, not the field, so the response is treated as
                // the page that was requested.
                analysisJson(""+object,page);
                cancelLoading();
            }
            @Override
            public void error(String msg) {
                // Page 1 is never stepped back, so the field stays at 1 or above after a failed
                // reload.
                if (page>1){
                    MyProjectFragment.this.page--;
                }
                cancelLoading();
                refreshView.onFooterRefreshComplete();
                refreshView.onHeaderRefreshComplete();
                if (getActivity()!=null){
                    Toast.makeText(getActivity(),"网络请求失败!",Toast.LENGTH_SHORT).show();
                }
            }
        }, params, IcApi.GET_MY_PROJECT_LIST);
        isInit=false;
    }

    /**
     * Does nothing when the response has no "code" key, and only logs a malformed JSON string.
     */
    private void analysisJson(String object, int page) {
        try {
            JSONObject root=new JSONObject(""+object);
            if (root.has("code")){
                int code=root.getInt("code");
                switch (code){
                    case 1000:
                        noCourseLayout.setVisibility(View.GONE);
                        ProjectListBean projectListBean= new Gson().fromJson(""+object,ProjectListBean.class);
                        if (projectListBean!=null&&adapter!=null){
                            List<ProjectListBean.ProjectBean> projectList=projectListBean.getProject();
                            // On success only the first page is cached, so initData always
                            // re-renders a first page with page 1.
                            if (page==1){
                                SaveUtil.SaveJSON(getContext(),"my_project",object);
                                adapter.setData(projectList,false);
                            }else {
                                adapter.setData(projectList,true);
                            }
                        }
                        break;
                    case 1008:
                        toastErrorMsg(root);
                        // fall through: also show the empty layout
                    case 1026:
                        // Codes 1008 and 1026 are cached too, so the next initData shows the empty
                        // layout again from the cache.
                        SaveUtil.SaveJSON(getContext(),"my_project",object);
                        noCourseLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1014:
                        toastErrorMsg(root);
                        // Steps the page field back like the error path, so the next footer pull
                        // asks for the same page number.
                        this.page--;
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
    public void onDestroyView() {
        super.onDestroyView();
        isInit=true;
    }
}
