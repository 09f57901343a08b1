/*
 * Home page that lists courses under an endlessly looping top banner. getCourseForPage draws page
 * 1 from cached JSON at once, then requests the page from the server; analysisJson parses
 * responses, feeds the list adapter and caches page 1. The banner list is padded with a copy of
 * its last item in front and of its first item at the end, so the pager can move past either end
 * and then jump without animation to the real item. topBannerScroll and replaceView drive the loop
 * with one-shot timers, and the page listener cancels and re-arms auto-scroll on each selection.
 * Pull-down reloads banner and page 1, pull-up loads the next page, and onDestroyView cancels both
 * timers.
 */
package com.prilato.xiangxue.ui.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CourseLibBean;
import com.prilato.xiangxue.bean.TopBannerBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.adapter.CourseLibAdapter;
import com.prilato.xiangxue.ui.adapter.TopBannerAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LayoutUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.weight.ChoseView;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedCourseFragment extends BaseFragment {

    private View topView;
    private ViewPager topBannerVp;
    private ChoseView spotView;
    /**
     * Banner items after padding: the real items plus one copy at each end.
     */
    private List<TopBannerBean.ListBean> list;
    /**
     * A cancelled Timer cannot schedule again, so each cancel also sets these to null and the
     * schedulers create a new one.
     */
    private Timer bannerScrollTimer;
    private Timer replaceTimer;
    private ListView listView;
    private TopBannerAdapter adapter;
    private CourseLibAdapter listAdapter;
    private final String TAG = "SelectedCourseFragment";
    private PullToRefreshView refreshView;
    private boolean isConnected = true;
    /**
     * Current page; raised by pull-up and lowered again on request failure, on code 1014 or on a
     * parse failure, so the next pull-up asks for the same page again.
     */
    private int page;
    /**
     * Cached page-1 JSON, compared with the server reply to skip redrawing identical data; reset
     * to empty on each call so later pages never match.
     */
    private String courseLibStr;
    private RelativeLayout topBannerLayout;
    private boolean isDestory = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_selected_course;
    }

    @Override
    protected void initViews() {
        isDestory = false;
        topView = initTopView();
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
        // topBannerLayout is only assigned inside initTopView, so this call must follow it.
        LayoutUtil.setImageViewHeight(LayoutUtil.Scale.scale3, getContext(), 0, 0, topBannerLayout);
        listView = (ListView) root.findViewById(R.id.listView);
    }

    private View initTopView() {
        View v = View.inflate(getContext(), R.layout.course_lib_top_view, null);
        topBannerVp = (ViewPager) v.findViewById(R.id.topBanner);
        spotView = (ChoseView) v.findViewById(R.id.spotView);
        topBannerLayout = (RelativeLayout) v.findViewById(R.id.topBannerLayout);
        return v;
    }

    private void getCourseForPage(final int page, final boolean isRefresh) {
        if (getContext() != null) {
            courseLibStr = "";
            this.page = page;
            if (page == 1) {
                // The cached page is drawn and the loading view dismissed before the network reply
                // arrives.
                courseLibStr = SaveUtil.getJSON(getContext(), "course_lib");
                if (!TextUtils.isEmpty(courseLibStr)) {
                    analysisJson(courseLibStr);
                    cancelLoading();
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("page", "" + page);
            params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
            RequestUtil.getCourseLibContent(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    cancelLoading();
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                    LogUtils.e("print", "getCourseLibContent..." + object);
                    // A pull-down refresh always clears the list and draws the reply, even if it
                    // equals the cache.
                    if (isRefresh) {
                        if (listAdapter != null) {
                            listAdapter.clearData();
                        }
                        analysisJson(object);
                    } else {
                        // When the first-page reply is identical to the cached text already drawn,
                        // the list is left as it is.
                        if ((page == 1) && (!TextUtils.isEmpty(courseLibStr))
                                && (courseLibStr.equals("" + object))) {
                            // cached first page is unchanged, nothing to update
                        } else {
                            if (page == 1) {
                                // A changed first page replaces the cached rows already on screen,
                                // so the adapter is cleared first.
                                if (listAdapter != null) {
                                    listAdapter.clearData();
                                }
                            }
                            analysisJson(object);
                        }
                    }
                }

                @Override
                public void error(String msg) {
                    cancelLoading();
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                    // Rolls back the field so a retry asks for the same page, e.g. page 3 fails,
                    // page becomes 2, and the next pull-up requests 3 again.
                    if (page > 1) {
                        SelectedCourseFragment.this.page = page - 1;
                    }
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, params, IcApi.GET_COURSE_LIB_CONTENT);
        }
    }

    /**
     * Handles both cached and server JSON. Code 1000 draws the data and caches it when page is 1,
     * code 1014 lowers page, and code 1026 only overwrites the cache without drawing; other codes
     * and replies without "code" do nothing beyond toastErrorMsg.
     */
    private void analysisJson(Object object) {
        if (getContext() != null) {
            try {
                // Malformed text throws JSONException here, handled below by rolling page back
                // unless it is 1.
                JSONObject jsonObject = new JSONObject("" + object);
                toastErrorMsg(jsonObject);
                if (jsonObject.has("code")) {
                    int code = jsonObject.getInt("code");
                    switch (code) {
                        case 1000:
                            Gson gson = new Gson();
                            CourseLibBean courseLibBean = gson.fromJson("" + object, CourseLibBean.class);
                            initContent(courseLibBean);
                            if (page == 1) {
                                SaveUtil.SaveJSON(getContext(), "course_lib", "" + object);
                            }
                            break;
                        case 1014:
                            page--;
                            break;
                        case 1026:
                            SaveUtil.SaveJSON(getContext(), "course_lib", "" + object);
                            break;
                    }
                }
            } catch (JSONException e) {
                if (page > 1) {
                    page--;
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the data straight to the adapter; callers clear the adapter first when the data must
     * replace what is shown.
     */
    private void initContent(CourseLibBean courseLibBean) {
        if (listAdapter != null) {
            if (courseLibBean != null) {
                if (courseLibBean.getData() != null) {
                    listAdapter.setData(courseLibBean.getData());
                }
            }
        }
    }

    /**
     * Schedules a single step 3000 ms ahead on the UI thread. With 3 real banners the padded count
     * is 5 (positions 0–4): at 1 or 2 it advances one; at 3 it moves to the end copy at 4 and asks
     * replaceView to move back to 1 a second later; at 4 it goes to 1.
     */
    private void topBannerScroll() {
        if (bannerScrollTimer == null) {
            bannerScrollTimer = new Timer();
        }
        bannerScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int currentItem = topBannerVp.getCurrentItem();
                            // list is null until a banner response with items has been loaded, so
                            // the pager is not moved before that.
                            if (list != null) {
                                if (currentItem < topBannerVp.getAdapter().getCount() - 2) {//直接滑
                                    topBannerVp.setCurrentItem(currentItem + 1);
                                } else if (currentItem == (topBannerVp.getAdapter().getCount() - 2)) {
                                    topBannerVp.setCurrentItem(currentItem + 1);
                                    replaceView(1);//最后复制，位置跳转
                                } else {
                                    topBannerVp.setCurrentItem(1);
                                }
                            }
                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * One second later moves the pager, animated, to index, provided index is within the adapter's
     * count.
     */
    private void replaceView(final int index) {
        if (replaceTimer == null) {
            replaceTimer = new Timer();
        }
        replaceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ( index< topBannerVp.getAdapter().getCount()) {
                                topBannerVp.setCurrentItem(index, true);
                            }
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Shows the cached banner first, then asks the server for the current one; the cached pass
     * skips the error toast.
     */
    private void initTopBanner() {
        String bannerStr = SaveUtil.getJSON(getContext(), "top_banner");
        if (!TextUtils.isEmpty(bannerStr)) {
            LogUtils.e(TAG, "bannerJson=" + bannerStr);
            analysisBannerJson(bannerStr, true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("adverid", "1");
        params.put("token", SaveUtil.getString(getContext(), "login_msg", "token", ""));
        RequestUtil.getBannerContent(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getBannerContent..." + object);
                analysisBannerJson("" + object, false);
            }

            @Override
            public void error(String msg) {
                Toast.makeText(mActivity, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_BANNER);
    }

    private void analysisBannerJson(String object, boolean isCache) {
        try {
            JSONObject jsonObject = new JSONObject("" + object);
            if (!isCache) {
                toastErrorMsg(jsonObject);
            }
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                switch (code) {
                    case 1000:
                        // Only a reply with code 1000 overwrites the banner cache.
                        SaveUtil.SaveJSON(getContext(), "top_banner", object);
                        Gson gson = new Gson();
                        TopBannerBean topBannerBean = gson.fromJson("" + object, TopBannerBean.class);
                        initViewPager(topBannerBean);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads the list in place, e.g. [a, b, c] becomes [c, a, b, c] and then, since index 1 now
     * holds a, [c, a, b, c, a]; the dots get 3 entries and the pager starts at 1, the real a. A
     * single item [a] becomes [a, a, a].
     */
    private void initViewPager(TopBannerBean topBannerBean) {
        if (topBannerBean != null) {
            if (topBannerBean.getList() != null && !topBannerBean.getList().isEmpty()) {
                list = topBannerBean.getList();
                Util.setViewPagerScroll(topBannerVp, 300);//为了解决Viewpager左右循环平滑切换问题
                list.add(0, list.get(list.size() - 1));
                list.add(list.get(1));
                if (adapter != null) {
                    if (list != null) {
                        LogUtils.e("adapter1", "" + list.size() + list);
                    }
                    adapter.setData(list);
                }
                spotView.setCount(list.size() - 2);
                topBannerVp.setCurrentItem(1);//为了解决Viewpager左或右循环切换
            }
        }
    }

    /**
     * Scrolls to the top of the list, where the banner header sits.
     */
    public void resetView() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    // LISTENER
    //********************************************************************************************/
    @Override
    protected void initEvents() {
        topBannerVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last selected position, read when scrolling settles to decide whether a silent jump
            // is needed.
            private int currPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every selection stops the pending auto-step; the branches below decide whether
                // to re-arm it.
                if (bannerScrollTimer != null) {//暂停自动滚动
                    bannerScrollTimer.cancel();
                    bannerScrollTimer = null;
                }
                int count = topBannerVp.getAdapter().getCount();
                currPosition = position;
                // Position 0 is the copy of the last real item, so the pager is sent to its real
                // counterpart at count - 2; auto-scroll is not re-armed in this branch.
                if (currPosition == 0) {
                    spotView.setIndex(count - 2);
                    replaceView(count - 2);//最前复制，位置跳转
                } else {
                    // The last position is the copy of the first real item, so the first dot is
                    // shown.
                    if (currPosition == (count - 1)) {
                        spotView.setIndex(0);
                    }
                    if ((currPosition > 0) && currPosition < (count - 1)) {
                        spotView.setIndex(position - 1);
                    }
                    // Re-arms the next auto-step 3 s after this selection, so manual swipes and
                    // auto moves share one timer.
                    topBannerScroll();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling settles on a copy, jumps without animation to the real item:
                // count - 1 goes to 1, and 0 goes to count - 2.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currPosition == (topBannerVp.getAdapter().getCount() - 1)) {
                        topBannerVp.setCurrentItem(1, false);
                    } else if (currPosition == 0) {
                        topBannerVp.setCurrentItem(topBannerVp.getAdapter().getCount() - 2, false);
                    }
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Dragging stops auto-scroll; it resumes at the next selection outside
                    // position 0.
                    if (bannerScrollTimer != null) {//暂停自动滚动
                        bannerScrollTimer.cancel();
                        bannerScrollTimer = null;
                    }
                }
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advances before requesting; failure paths lower it again.
                page++;
                getCourseForPage(page, false);
            }
        });
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down reloads both the banner and page 1 as a refresh, which clears the list
                // before drawing.
                initTopBanner();
                getCourseForPage(1, true);
            }
        });
    }


    @Override
    protected void initData() {
        // list is usually still null here; initViewPager hands the padded list to this adapter
        // later.
        adapter = new TopBannerAdapter(getContext(), list);
        topBannerVp.setAdapter(adapter);
        initTopBanner();
        listAdapter = new CourseLibAdapter(getContext(), new CourseLibAdapter.Callback() {
            @Override
            public void click(View v) {
                // The tag holds the DataBean for the left or right course of a two-course row; its
                // id must be a numeric string, as parseInt throws otherwise.
                Object tag = v.getTag();
                if (tag != null) {
                    switch (v.getId()) {
                        case R.id.left_Layout:
                            final CourseLibBean.DataBean leftDataBean = (CourseLibBean.DataBean) v.getTag();
                            Intent leftIntent = new Intent(getContext(), CourseDetailsActivity.class);
                            leftIntent.putExtra("courseId", Integer.parseInt(leftDataBean.getId()));
                            leftIntent.putExtra("type", leftDataBean.getType());
                            getContext().startActivity(leftIntent);
                            break;
                        case R.id.right_Layout:
                            final CourseLibBean.DataBean rightDataBean = (CourseLibBean.DataBean) v.getTag();
                            Intent rightIntent = new Intent(getContext(), CourseDetailsActivity.class);
                            rightIntent.putExtra("courseId", Integer.parseInt(rightDataBean.getId()));
                            rightIntent.putExtra("type", rightDataBean.getType());
                            getContext().startActivity(rightIntent);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Added before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(topView);
        listView.setAdapter(listAdapter);
        page = 1;
        showLoading();
        // The first load runs as a non-refresh so the cache comparison can skip an unchanged
        // redraw.
        getCourseForPage(page, false);
        // Arms the first auto-step even before banner data arrives; it does nothing while list is
        // null.
        topBannerScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancelling the timers keeps queued steps from touching the pager after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestory = true;
        if (bannerScrollTimer != null) {
            bannerScrollTimer.cancel();
            bannerScrollTimer = null;
        }
        if (replaceTimer != null) {
            replaceTimer.cancel();
            replaceTimer = null;
        }
    }

}
