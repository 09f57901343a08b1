/*
 * Wraps the cache table with insert, query, update and delete operations; each query, update and
 * delete filters on the current IcApi.userId. It is a lazily created singleton sharing
 * BaseHelper's one helper, and it moves rows between SQLite and CacheDbBean by column name. Insert
 * first looks up the same course and lesson to avoid duplicate rows. Delete removes downloaded
 * files through Util.deleteAllFile before removing rows, and CacheCenter reads the full list
 * through queryCacheList.
 */
package com.prilato.xiangxue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DbManage {
    private static DbManage dbManage;
    private BaseHelper helper;

    private Context context;

    /**
     * The Context is that of whichever caller creates the singleton first, and later callers'
     * contexts are ignored.
     */
    private DbManage(Context context) {
        this.context = context;
        LogUtils.w("print", "创建CacheDbCenter对象");
        helper = BaseHelper.getInstance(context);
    }

    /**
     * 获取DbManage实例
     *
     * @param context
     * @return
     */
    public static DbManage getInstance(Context context) {
        if (dbManage == null) {
            synchronized (DbManage.class) {
                if (dbManage == null) {
                    dbManage = new DbManage(context);
                }
            }
        }
        return dbManage;
    }

    /**
     * 加入缓存
     * 判断课时是否存在
     *
     * @param cacheDbBean
     * @return 提示信息
     */
    public String insert(CacheDbBean cacheDbBean) {
        LogUtils.e("print", "插入 cacheDbBean=" + cacheDbBean);
        // cursor2List returns null for zero rows, so a non-null result means the course and lesson
        // already exist for this user and nothing is inserted.
        List<CacheDbBean> cacheDbBeans = queryCacheList(cacheDbBean.getCourseId(), cacheDbBean.getLessonId());
        if (cacheDbBeans != null) {
            LogUtils.e("print", "插入 cacheDbBean=" + cacheDbBeans);
            return "该课时已加入下载列表！";
        } else {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("userId", cacheDbBean.getUserId());
            value.put("courseId", cacheDbBean.getCourseId());
            value.put("lessonId", cacheDbBean.getLessonId());
            value.put("downloadPath", cacheDbBean.getDownloadPath());
            value.put("m3u8Path", cacheDbBean.getM3u8Path());
            value.put("lastTsName", cacheDbBean.getLastTsName());
            value.put("vid", cacheDbBean.getVid());
            value.put("state", cacheDbBean.getState());
            value.put("courseTitle", cacheDbBean.getCourseTitle());
            value.put("lessonTitle", cacheDbBean.getLessonTitle());
            value.put("definition", cacheDbBean.getDefinition());
            value.put("progress", cacheDbBean.getProgress());
            value.put("needMemory", cacheDbBean.getNeedMemory());
            value.put("currMemory", cacheDbBean.getCurrMemory());
            db.insert(DbString.CACHE_DB, null, value);
            return "加入下载列表成功！";
        }
    }

    /**
     * 取消课时
     *
     * @param courseId
     * @param lessonId
     */
    public void delete(String courseId, String lessonId) {
        // Rows for this lesson that have an m3u8Path first lose their files and all same-path
        // rows. The final delete then clears any remaining rows, such as those with a null path.
        List<CacheDbBean> cacheList = queryCacheList(courseId, lessonId);
        if (cacheList != null && cacheList.size() > 0) {
            for (int i = 0; i < cacheList.size(); i++) {
                CacheDbBean cacheDbBean = cacheList.get(i);
                String m3u8path = cacheDbBean.getM3u8Path();
                if (m3u8path != null) {
                    deleteByM3U8Path(m3u8path);
                }
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DbString.CACHE_DB, "courseId=? and lessonId=? and userId=?", new String[]{courseId, lessonId, IcApi.userId});
    }

    /**
     * 删除课程的的任务数据以及课程的文件
     *
     * @param m3u8Path
     */
    public void deleteByM3U8Path(String m3u8Path) {
        // Both callbacks do nothing, and the row delete below does not depend on their outcome.
        Util.deleteAllFile(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                if (context != null) {
                }
            }

            @Override
            public void error(String msg) {
                if (context != null) {
                }
            }
        }, m3u8Path);
        SQLiteDatabase db = helper.getWritableDatabase();
        // This removes every row of the user with that path, which can cover several lessons if
        // they share it.
        db.delete(DbString.CACHE_DB, "m3u8Path=? and userId=?", new String[]{m3u8Path, IcApi.userId});
    }

    /**
     * 查询所有缓存任务
     *
     * @return
     */
    public List<CacheDbBean> queryCacheList() {
        List<CacheDbBean> list = null;
        // A locked database is swallowed and gives null, the same result as having no rows.
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Distinct is requested, but all columns are selected, including the unique _id, so
            // every row comes back.
            Cursor cursor = db.query(true, DbString.CACHE_DB, null, "userId=?", new String[]{IcApi.userId}, null, null, null, null);
            list = cursor2List(cursor);
        } catch (SQLiteDatabaseLockedException e) {
        }
        return list;
    }

    /**
     * 查询同一个课时缓存任务
     *
     * @param
     * @return
     */
    public List<CacheDbBean> queryCacheList(String courseId, String lessonId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(true, DbString.CACHE_DB, null,
                "courseId=? and lessonId=? and userId=?", new String[]{courseId, lessonId, IcApi.userId}, null, null, null, null);
        return cursor2List(cursor);
    }


    /**
     * Returns null rather than an empty list when the cursor is null or empty, and callers test
     * for null to mean "none". The cursor is closed in both non-null branches.
     */
    public List<CacheDbBean> cursor2List(Cursor cursor) {
        List<CacheDbBean> list = null;
        if (cursor != null && cursor.getCount() > 0) {
            list = new ArrayList<CacheDbBean>();
            while (cursor.moveToNext()) {
                // Each column is found by name, so the order of columns in the table does not
                // matter here.
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String courseId = cursor.getString(cursor.getColumnIndex("courseId"));
                String lessonId = cursor.getString(cursor.getColumnIndex("lessonId"));
                String downloadPath = cursor.getString(cursor.getColumnIndex("downloadPath"));
                String m3u8Path = cursor.getString(cursor.getColumnIndex("m3u8Path"));
                String lastTsName = cursor.getString(cursor.getColumnIndex("lastTsName"));
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                String courseTitle = cursor.getString(cursor.getColumnIndex("courseTitle"));
                String lessonTitle = cursor.getString(cursor.getColumnIndex("lessonTitle"));
                int definition = cursor.getInt(cursor.getColumnIndex("definition"));
                String needMemory = cursor.getString(cursor.getColumnIndex("needMemory"));
                String currMemory = cursor.getString(cursor.getColumnIndex("currMemory"));
                String progress = cursor.getString(cursor.getColumnIndex("progress"));
                // Arguments follow the full constructor, which takes progress before state.
                CacheDbBean cacheDbBean = new CacheDbBean(userId, courseId, lessonId, downloadPath, m3u8Path, lastTsName, vid, courseTitle, lessonTitle,
                        definition, needMemory, currMemory, progress, state);
                list.add(cacheDbBean);
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 修改缓存任务
     *
     * @param cacheDbBean
     */
    public void update(CacheDbBean cacheDbBean) {
        // Course and lesson ids key the WHERE clause below, so without them nothing is written.
        if (cacheDbBean == null || cacheDbBean.getCourseId() == null || cacheDbBean.getLessonId() == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("userId", cacheDbBean.getUserId());
        value.put("courseId", cacheDbBean.getCourseId());
        value.put("lessonId", cacheDbBean.getLessonId());
        value.put("downloadPath", cacheDbBean.getDownloadPath());
        value.put("m3u8Path", cacheDbBean.getM3u8Path());
        value.put("lastTsName", cacheDbBean.getLastTsName());
        value.put("vid", cacheDbBean.getVid());
        value.put("state", cacheDbBean.getState());
        value.put("courseTitle", cacheDbBean.getCourseTitle());
        value.put("lessonTitle", cacheDbBean.getLessonTitle());
        value.put("definition", cacheDbBean.getDefinition());
        value.put("progress", cacheDbBean.getProgress());
        value.put("needMemory", cacheDbBean.getNeedMemory());
        value.put("currMemory", cacheDbBean.getCurrMemory());
        // Every column is overwritten, so fields left null in the bean become null in the row. All
        // rows matching the course, lesson and current user are changed.
        db.update(DbString.CACHE_DB, value, "courseId=? and lessonId=? and userId=?",
                new String[]{cacheDbBean.getCourseId(), cacheDbBean.getLessonId(), IcApi.userId});
    }

}
