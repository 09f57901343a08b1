/*
 * Carries the failed lesson as a course id and a lesson id, both Strings fixed in the constructor
 * and read through getters only.
 */
package com.prilato.xiangxue.event;

/**
 * 章节视频下载失败
 */
public class LessonDownloadFailEvent {

    private String courseId;
    private String lessonId;

    public LessonDownloadFailEvent(String courseId, String lessonId) {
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
