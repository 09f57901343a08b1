/*
 * Entity class holding the values of one row of the cache table, with one field per column except
 * the autoincrement _id. DbManage builds instances from cursors and writes them back by column
 * name, and CacheCenter groups them by course and lesson. It is Serializable, and all its fields
 * are Strings or ints, so it can be written with Java serialization.
 */
package com.prilato.xiangxue.db;

import java.io.Serializable;

/**
 * 课程缓存的实体类
 */
public class CacheDbBean implements Serializable {
    /**
     * This stored owner is written on insert and update, but DbManage filters every query, update
     * and delete on IcApi.userId, not on this field.
     */
    private String userId;
    private String courseId;
    private String lessonId;
    private String downloadPath;
    /**
     * DbManage.delete passes this path to deleteByM3U8Path, which removes the downloaded files and
     * every row of the user sharing the path.
     */
    private String m3u8Path;
    private String lastTsName;
    private String vid;
    private String courseTitle;
    private String lessonTitle;
    /**
     * Stored as an int column and copied unchanged between the bean and the row.
     */
    private int definition;
    private String needMemory;//课程内存
    private String currMemory;//已下载内存
    /**
     * This is a state code from DbString: -1 error, 0 downloading, 1 finished, 2 failed.
     * CacheCenter lists only state 0 as downloading.
     */
    private int state;
    private String progress;//进度条百分比

    /**
     * Leaves every String field null and both ints at 0.
     */
    public CacheDbBean() {
    }

    /**
     * This full constructor is used by DbManage.cursor2List. Its last two arguments are progress
     * and then state, so callers must not follow the field order here.
     */
    public CacheDbBean(String userId, String courseId, String lessonId, String downloadPath, String m3u8Path, String lastTsName,
                       String vid, String courseTitle, String lessonTitle, int definition,
                       String needMemory, String currMemory, String progress, int state) {
        this.userId = userId;
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.downloadPath = downloadPath;
        this.m3u8Path = m3u8Path;
        this.lastTsName = lastTsName;
        this.vid = vid;
        this.courseTitle = courseTitle;
        this.lessonTitle = lessonTitle;
        this.definition = definition;
        this.needMemory = needMemory;
        this.currMemory = currMemory;
        this.progress = progress;
        this.state = state;
    }

    /**
     * This shorter constructor leaves lastTsName, currMemory and progress null. An insert of such
     * a bean writes those columns as null.
     */
    public CacheDbBean(String userId, String courseId, String lessonId, String downloadPath, String m3u8Path,
                        String vid,String courseTitle, String lessonTitle, int definition, String needMemory, int state) {
        this.userId = userId;
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.downloadPath = downloadPath;
        this.m3u8Path = m3u8Path;
        this.vid = vid;
        this.courseTitle = courseTitle;
        this.lessonTitle = lessonTitle;
        this.definition = definition;
        this.needMemory = needMemory;
        this.state = state;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getM3u8Path() {
        return m3u8Path;
    }

    public void setM3u8Path(String m3u8Path) {
        this.m3u8Path = m3u8Path;
    }

    public String getLastTsName() {
        return lastTsName;
    }

    public void setLastTsName(String lastTsName) {
        this.lastTsName = lastTsName;
    }


    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public String getNeedMemory() {
        return needMemory;
    }

    public void setNeedMemory(String needMemory) {
        this.needMemory = needMemory;
    }

    public String getCurrMemory() {
        return currMemory;
    }

    public void setCurrMemory(String currMemory) {
        this.currMemory = currMemory;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Lists every field, so log lines in DbManage and CacheCenter show the whole row.
     */
    @Override
    public String toString() {
        return "CacheDbBean{" +
                "userId='" + userId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", lessonId='" + lessonId + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", m3u8Path='" + m3u8Path + '\'' +
                ", lastTsName='" + lastTsName + '\'' +
                ", vid='" + vid + '\'' +
                ", courseTitle='" + courseTitle + '\'' +
                ", lessonTitle='" + lessonTitle + '\'' +
                ", definition=" + definition +
                ", needMemory='" + needMemory + '\'' +
                ", currMemory='" + currMemory + '\'' +
                ", progress='" + progress + '\'' +
                ", state=" + state +
                '}';
    }
}
