/*
 * Lists downloaded courses. loadData rebuilds one MyCacheCourseItemView per entry of the shared
 * CacheCenter.cacheBeanForCourseIds map and keeps the views in courseViews by course id. It shows
 * an empty-state layout when the map is null or empty. EventBus events then update the list in
 * place: progress events mark which course is downloading and set a lesson's progress, failure
 * events mark a lesson as failed, and lesson-change events rebuild everything. Registration starts
 * in initViews and ends in onDestroyView.
 */
package com.prilato.xiangxue.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.event.DownloadLessonChangeEvent;
import com.prilato.xiangxue.event.LessonDownloadFailEvent;
import com.prilato.xiangxue.event.LessonDownloadProgressEvent;
import com.prilato.xiangxue.ui.fragment.BaseFragment;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.weight.MyCacheCourseItemView;
import com.prilato.xiangxue.weight.MyCacheLessonItemView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 下载列表
 */

public class MyDownloadFragment extends BaseFragment {


    private ImageView backIv;
    private LinearLayout downloadListLayout;
    private RelativeLayout noCourseLayout;
    /**
     * Course item views keyed by the same course id strings as the cache map. Every loadData
     * empties and refills it, so progress events reach only the views currently shown.
     */
    private HashMap<String, MyCacheCourseItemView> courseViews = new HashMap<String, MyCacheCourseItemView>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initViews() {

        // This is paired with unregister in onDestroyView. The three onEventMainThread handlers
        // run only while the fragment is registered.
        EventBus.getDefault().register(this);

        backIv = (ImageView) root.findViewById(R.id.backIv);
        downloadListLayout = (LinearLayout) root.findViewById(R.id.downloadListLayout);
        noCourseLayout = (RelativeLayout) root.findViewById(R.id.noCourseLayout);
        loadData();

        StatisticsUtil.statisticsEvent(getContext(), "page_xiazaiguanli");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list reloads each time the fragment becomes visible, so downloads changed elsewhere
        // show up.
        if (isVisibleToUser) {
            loadData();
        }
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initData() {

    }


    private void loadData() {
        // Both the layout and the map are cleared first, so repeated calls from initViews,
        // visibility changes and DownloadLessonChangeEvent do not duplicate rows.
        downloadListLayout.removeAllViews();
        courseViews.clear();
        if (CacheCenter.cacheBeanForCourseIds != null) {

            if (CacheCenter.cacheBeanForCourseIds.size() == 0) {
                noCourseLayout.setVisibility(View.VISIBLE);
            } else {
                noCourseLayout.setVisibility(View.GONE);
                Iterator<Map.Entry<String, List<CacheDbBean>>> iterator = CacheCenter.cacheBeanForCourseIds.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, List<CacheDbBean>> entry = iterator.next();
                    MyCacheCourseItemView myCacheCourseItemView = new MyCacheCourseItemView(getContext(), entry.getValue());
                    courseViews.put(entry.getKey(), myCacheCourseItemView);
                    downloadListLayout.addView(myCacheCourseItemView);
                }
            }
        } else {
            noCourseLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(LessonDownloadFailEvent event) {
        if (MyCacheCourseItemView.lessonViews != null) {
            // Lesson views are looked up in the static map MyCacheCourseItemView.lessonViews by
            // "courseId-lessonId"; for example, course 12 with lesson 3 gives "12-3". A missing
            // entry is ignored.
            MyCacheLessonItemView myCacheLessonItemView = MyCacheCourseItemView.lessonViews.get(event.getCourseId() + "-" + event.getLessonId());
            if (myCacheLessonItemView != null) {
                myCacheLessonItemView.setDownloadState(MyCacheLessonItemView.State.fail);
            }
        }
    }

    public void onEventMainThread(LessonDownloadProgressEvent event) {


        if (courseViews != null) {
            Iterator<Map.Entry<String, MyCacheCourseItemView>> iterator = courseViews.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, MyCacheCourseItemView> entry = iterator.next();
                String courseId = entry.getKey();
                // Only the course whose id equals the event's course id gets true, and every other
                // shown course is set to false. Since map keys are unique, at most one course
                // appears as downloading.
                if (!TextUtils.isEmpty(courseId) && courseId.equals(event.getCourseId())) {
                    entry.getValue().setDownloadState(true);
                } else {
                    entry.getValue().setDownloadState(false);
                }
            }
        }

        if (MyCacheCourseItemView.lessonViews != null) {
            // The same "courseId-lessonId" key is built from event.getLessonid(). If the lesson is
            // not currently shown, no progress is set.
            MyCacheLessonItemView myCacheLessonItemView = MyCacheCourseItemView.lessonViews.get(event.getCourseId() + "-" + event.getLessonid());
            if (myCacheLessonItemView != null) {
                myCacheLessonItemView.setProgress(event.getProgress());
            }
        }
    }

    public void onEventMainThread(DownloadLessonChangeEvent event) {
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared CacheCenter.downloadCourseShowStates collection is cleared when the view is
        // torn down, before unregistering.
        CacheCenter.downloadCourseShowStates.clear();
        EventBus.getDefault().unregister(this);
    }


}
