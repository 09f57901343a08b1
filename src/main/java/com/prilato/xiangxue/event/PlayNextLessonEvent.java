/*
 * Carries the lesson now playing, not the next one; both ids are Strings fixed in the constructor,
 * with no setters.
 */
package com.prilato.xiangxue.event;

/**
 * 播放器点击下一节，由课程详情页找出当前章节的下一节播放
 */
public class PlayNextLessonEvent {

    private String courseId;
    private String lessonId;

    public PlayNextLessonEvent(String courseId, String lessonId) {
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
