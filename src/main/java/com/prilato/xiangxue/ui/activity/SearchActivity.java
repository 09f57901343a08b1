/*
 * Runs a course search screen. On start it loads search tags into a grid and the first page of
 * recommended courses into a list. A keyboard search sends the typed text with type "1", and a
 * tapped tag sends its tag id with type "2". The fields isSearch, type, keywords and page remember
 * the last request, so pulling the footer fetches the next page of the same query. Pulling the
 * header or emptying the text box returns to recommended page 1. One adapter is reused throughout,
 * and network state events from EventBus show or hide a hint bar.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseLibBean;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.ui.adapter.GridViewTagAdapter;
import com.prilato.xiangxue.ui.adapter.RecommendCourseAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.MyGridView;
import com.prilato.xiangxue.weight.MyListView;
import com.prilato.xiangxue.weight.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText search_et;
    private MyGridView tagGV;
    private MyListView listView;
    private ScrollView scrollView;
    private RelativeLayout noCourseLayout;
    private ImageButton deleteIv;
    private PullToRefreshView refreshView;
    private LinearLayout netHintLayout;
    private RecommendCourseAdapter adapter;
    private float density;

    /**
     * These four fields describe the last request sent by getRecommendCourse. The footer refresh
     * replays them with page + 1.
     */
    private boolean isSearch = false;
    private String type = "1";
    private String keywords = "";
    private int page;

    /**
     * The last tag reply, kept so a grid tap at position N can be turned into that tag's name and
     * id.
     */
    private TagBean tagBean;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_search;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration here pairs with the unregister in onDestroy; while registered,
        // onEventMainThread receives NetStateEvent posts.
        EventBus.getDefault().register(this);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);
        density = getResources().getDisplayMetrics().density;

        findViewById(R.id.search_cancelTv).setOnClickListener(this);
        tagGV = (MyGridView) findViewById(R.id.tagGV);
        search_et = (EditText) findViewById(R.id.search_ET);
        listView = (MyListView) findViewById(R.id.listView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        deleteIv = (ImageButton) findViewById(R.id.deleteIv);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);

        initData();
    }

    /**
     * Fires the tag request and the recommended page 1 request without waiting for either. The
     * empty adapter is attached first so the course callback always has a list to fill.
     */
    private void initData() {
        initTags();

        //推荐的课程数据
        page = 1;
        List<CourseLibBean.DataBean> courses = new ArrayList<>();
        adapter = new RecommendCourseAdapter(courses, this);
        listView.setAdapter(adapter);
        getRecommendCourse(false, "", "", page);
    }

    /**
     * isSearch and page are saved before the request goes out. type and keywords change only for
     * searches, so a later recommended load keeps the old search words, but isSearch false keeps
     * footer pulls on the recommended path. Searches post type, keywords and page to
     * SEARCH_COURSE; recommended loads post page and recommend=1 to GET_COURSE_LIB_CONTENT.
     */
    private void getRecommendCourse(boolean isSearch, String type, String keywords, int page) {
        this.isSearch = isSearch;
        this.page = page;
        Map<String, String> params = new HashMap<>();
        String path;
        if (isSearch) {
            //搜索结果
            this.type = type;
            this.keywords = keywords;
            params.put("type", type);
            params.put("keywords", keywords);
            params.put("page", page + "");
            path = IcApi.SEARCH_COURSE;
        } else {    //请求推荐的课程
            params.put("page", page + "");
            params.put("recommend", "1");
            path = IcApi.GET_COURSE_LIB_CONTENT;
        }

        RequestUtil.getComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getComment..." + object);
                // Both pull indicators are ended whichever one started the request.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                // This page is the call's own argument, not the field, so the
                                // check holds even if another request has since changed the field.
                                // Clearing on page 1 drops rows from an earlier query before the
                                // new data is set.
                                if (page == 1 && adapter != null) {
                                    adapter.clearData();
                                }
                                Gson gson = new Gson();
                                CourseLibBean courseLibBean = gson.fromJson(object + "", CourseLibBean.class);
                                initContent(courseLibBean, page);
                                break;
                            case 1014:
                                // Stepping the field back means the next footer pull asks for the
                                // same page again. For example, page 3 with reply 1014 becomes 2,
                                // and the next pull sends 3 once more.
                                SearchActivity.this.page--;
                                break;
                            case 1026:
                                //没有课程了,显示搜索页面
                                if (page == 1) {
                                    noCourseLayout.setVisibility(View.VISIBLE);
                                    //设置输入框焦点
                                    if (search_et != null) {
                                        search_et.setFocusable(true);
                                        search_et.setFocusableInTouchMode(true);
                                        search_et.requestFocus();
                                        //调用系统输入法
                                        InputMethodManager inputManager = (InputMethodManager)
                                                getSystemService(INPUT_METHOD_SERVICE);
                                        inputManager.showSoftInput(search_et, 0);
                                    }
                                }
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                // A failed footer pull rolls the page back so the next pull retries it; a failed
                // first page stays at 1.
                if (page > 1) {
                    SearchActivity.this.page--;
                }
                Toast.makeText(SearchActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, path);
    }

    private void initContent(CourseLibBean courseLibBean, int page) {
        // A null parse result or a missing adapter leaves the current list untouched.
        if (courseLibBean == null || adapter == null) {
            return;
        }

        adapter.setData(courseLibBean.getData());
    }

    /**
     * Sent with no parameters. Only reply code 1000 fills tagBean and the grid; any other reply
     * leaves the grid empty and tag taps are ignored.
     */
    private void initTags() {
        Map<String, String> params = new HashMap<>();
        RequestUtil.getSearchTags(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getSearchTags=" + object);

                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                Gson gson = new Gson();
                                tagBean = gson.fromJson(object + "", TagBean.class);
                                initTagContent(tagBean);
                                break;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(String msg) {
                Toast.makeText(SearchActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_TAGS);
    }

    private void initTagContent(TagBean tagBean) {
        if (tagBean != null) {
            GridViewTagAdapter adapter = new GridViewTagAdapter(tagBean.getData(), this, 1);
            tagGV.setAdapter(adapter);
        }
    }

    @Override
    public void initEvent() {
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty box does anything here. It hides the no-course and delete views
                // and reloads recommended page 1; typing text never starts a search by itself.
                // Clearing the box with deleteIv or the header refresh also ends up here.
                String searchStr = search_et.getText().toString();
                if (searchStr.length() == 0) {
                    noCourseLayout.setVisibility(View.GONE);
                    deleteIv.setVisibility(View.GONE);
                    getRecommendCourse(false, "", "", 1);
                }
            }
        });

        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only on the keyboard search action, with type "1" and the raw text.
                // Returning false leaves the action for the default handling too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //统计搜索事件
                    StatisticsUtil.statisticsEvent(SearchActivity.this, "search_text");

                    String searchStr = search_et.getText().toString();
                    deleteIv.setVisibility(View.VISIBLE);
                    //搜索课程
                    getRecommendCourse(true, "1", searchStr, 1);

                    //隐藏系统输入键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        tagGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e(TAG, "tagGv onItemClice...");
                // Ignores taps before the tag reply has arrived or past the end of its list.
                if (tagBean == null || tagBean.getData() == null || tagBean.getData().size() <= position) {
                    return;
                }

                TagBean.DataBean dataBean = tagBean.getData().get(position);
                search_et.setText("" + dataBean.getTagname());
                search_et.setSelection(("" + dataBean.getTagname()).length()); //将光标移至文字末尾
                deleteIv.setVisibility(View.VISIBLE);
                // The box shows the tag name but the request sends the tag id as keywords. Because
                // the box is not empty, the text watcher does not also reload recommendations.
                getRecommendCourse(true, "2", dataBean.getTagid() + "", 1);

                //统计标签搜索事件
                StatisticsUtil.statisticsEvent(SearchActivity.this, "search_tag");
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                //请求下拉刷新
                //清空搜索框
                search_et.setText("");
                getRecommendCourse(false, "", "", 1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The field is raised before the request, and the error and 1014 paths lower it
                // again.
                page++;
                getRecommendCourse(isSearch, type, keywords, page);
            }
        });

        /**
         * 搜索结果设置点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap on a row the adapter no longer holds, for example after a
                // page 1 reload has cleared it.
                if (adapter == null || adapter.getData() == null || adapter.getData().size() <= position) {
                    return;
                }

                CourseLibBean.DataBean dataBean = adapter.getData().get(position);
                Intent intent = new Intent(SearchActivity.this, CourseDetailsActivity.class);
                // The course id is held as a string and parsed to an int for the detail screen.
                intent.putExtra("courseId", Integer.parseInt(dataBean.getId()));
                intent.putExtra("type", dataBean.getType());
                intent.putExtra("isFirst", true);
                startActivity(intent);

            }
        });

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_et.setText("");
                deleteIv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns whether any part of the view is on screen, as reported by getLocalVisibleRect. That
     * call overwrites rect with the view's visible area, so the result rests on that call alone.
     */
    public boolean isShow(View view) {
        Point p = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);
        // 获得屏幕的长、宽
        int screenWidth = p.x;
        int screenHeight = p.y;
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        int[] location = new int[2];
        // 获取View在当前屏幕的位置
        view.getLocationInWindow(location);

        if (view.getLocalVisibleRect(rect))
            return true;
        return false;
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));
    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is handled; it acts like the system back key.
        switch (v.getId()) {
            case R.id.search_cancelTv:
                onBackPressed();
                break;
        }
    }

    /**
     * Named for EventBus main-thread delivery, so the hint bar can be shown or hidden directly
     * from here.
     */
    public void onEventMainThread(NetStateEvent event) {
        LogUtils.e(TAG, "netStateEvent..." + event.isConnected());
        if (event.isConnected()) {  //网络正常
            netHintLayout.setVisibility(View.GONE);
        } else {
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initView so EventBus no longer delivers events to this
        // closed screen.
        EventBus.getDefault().unregister(this);
    }

}
