/*
 * Pairs an int progress value with a course id string and a lesson id string. All three are set at
 * construction, and each can be replaced through its setter.
 */
package com.prilato.xiangxue.event;

public class LessonDownloadProgressEvent {
    /**
     * Stored exactly as passed: neither the constructor nor the setter limits its range.
     */
    private int progress;
    private String courseId;
    private String lessonid;

    public LessonDownloadProgressEvent(int progress, String courseId, String lessonid) {
        this.progress = progress;
        this.courseId = courseId;
        this.lessonid = lessonid;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLessonid() {
        return lessonid;
    }

    public void setLessonid(String lessonid) {
        this.lessonid = lessonid;
    }
}
