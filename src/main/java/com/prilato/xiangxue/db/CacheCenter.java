/*
 * Keeps static in-memory views of the current user's cached lessons and rebuilds them from the
 * database in lessonStateChangeNotify, then posts a DownloadLessonChangeEvent on EventBus so
 * screens can refresh. One pass over the rows fills three views: rows in state 0 (downloading), a
 * map keyed by course and lesson, and lists grouped by course. A separate map keeps each course's
 * expanded or collapsed flag for the download list screen, and the rebuild never clears it.
 */
package com.prilato.xiangxue.db;

import android.content.Context;

import com.prilato.xiangxue.event.DownloadLessonChangeEvent;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheCenter {


    public static boolean queueisStartUp = false;//来判断队列是否有任务


    /**
     * 正在缓存中
     */
    public static List<CacheDbBean> downloadingList = new ArrayList<>();
    /**
     * The key is courseId + "-" + lessonId, so course 12 with lesson 3 gives "12-3". A later row
     * with the same key replaces the earlier one.
     */
    public static Map<String, CacheDbBean> allLesson = new HashMap<>();
    public static Map<String, List<CacheDbBean>> cacheBeanForCourseIds = new HashMap<>();
    public static Map<String, Boolean> downloadCourseShowStates = new HashMap<>();//下载课程列表 界面，某一课程 呈现“展开/缩放”状态


    /**
     * 开、删除、取消课程，
     * 来刷新数据，
     * 再通知UI界面的更新
     */
    public static void lessonStateChangeNotify(Context context) {
        // The result is null when the user has no rows or the database is locked. The views below
        // are then left empty, but the event is still posted.
        List<CacheDbBean> cache = DbManage.getInstance(context).queryCacheList();
        LogUtils.e("print", "userId="+IcApi.userId+"lessonStateChangeNotify..." + cache);
        // All three views are cleared first, so rows deleted since the last call disappear and no
        // row is added twice.
        downloadingList.clear();
        allLesson.clear();
        cacheBeanForCourseIds.clear();
        if (cache != null) {
            for (int i = 0; i < cache.size(); i++) {
                CacheDbBean cacheBean = cache.get(i);
                if (cacheBean != null) {
                    switch (cacheBean.getState()) {
                        case 0:
                            downloadingList.add(cacheBean);
                            break;
                    }
                    putCacheBeanForCourseId(cacheBean);
                    allLesson.put(cacheBean.getCourseId() + "-" + cacheBean.getLessonId(), cacheBean);
                }
            }
        }
        EventBus.getDefault().post(new DownloadLessonChangeEvent());
    }


    /**
     * Appends the row to its course's list, creating the list on that course's first row. Rows
     * stay in query order within each course.
     */
    private static void putCacheBeanForCourseId(CacheDbBean cacheBean) {
        List<CacheDbBean> cds = cacheBeanForCourseIds.get(cacheBean.getCourseId());

        if (cds == null) {
            List<CacheDbBean> list = new ArrayList<>();
            list.add(cacheBean);
            cacheBeanForCourseIds.put(cacheBean.getCourseId(), list);
        } else {
            cds.add(cacheBean);
        }
        LogUtils.e("print", "putCacheBeanForCourseId..." + cacheBeanForCourseIds);
    }

    public static List<CacheDbBean> getDownloadingList() {
        return downloadingList;
    }


    /**
     * 保存每一门课程在下载列表上的“展开/缩放”状态
     *
     * @param courseId
     * @param isShow
     */
    public static void saveShowState(String courseId, boolean isShow) {
        if (downloadCourseShowStates != null) {
            downloadCourseShowStates.put(courseId, isShow);
        }
    }

    public static boolean courseIsShow(String courseId) {
        // A course that was never saved reads as collapsed (false).
        return (downloadCourseShowStates.get(courseId) == null) ? false : downloadCourseShowStates.get(courseId);
    }


}
