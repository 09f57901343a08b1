/*
 * Carries the lesson as a pair of String ids fixed in the constructor; nothing here checks either
 * one for null.
 */
package com.prilato.xiangxue.event;

/**
 * 删除已缓存（或正在缓存）的章节视频，由DownloadService删除记录
 */
public class LessonCacheDeleteEvent {

    private String courseId;
    private String lessonId;

    public LessonCacheDeleteEvent(String courseId, String lessonId) {
        this.courseId = courseId;
        this.lessonId = lessonId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getLessonId() {
        return lessonId;
    }
}
