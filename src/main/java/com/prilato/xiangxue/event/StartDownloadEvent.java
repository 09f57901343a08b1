/*
 * Wraps a single lesson bean from the course detail model. It is set at construction and can be
 * replaced through its setter, and nothing here checks it for null.
 */
package com.prilato.xiangxue.event;

import com.prilato.xiangxue.bean.CourseDetailBean;

public class StartDownloadEvent {

    private CourseDetailBean.SectionBean.LessonBean lessonBean;

    public StartDownloadEvent(CourseDetailBean.SectionBean.LessonBean lessonBean) {
        this.lessonBean = lessonBean;
    }

    public CourseDetailBean.SectionBean.LessonBean getLessonBean() {
        return lessonBean;
    }

    public void setLessonBean(CourseDetailBean.SectionBean.LessonBean lessonBean) {
        this.lessonBean = lessonBean;
    }
}
