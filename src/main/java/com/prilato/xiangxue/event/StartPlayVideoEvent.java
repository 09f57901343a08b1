/*
 * Wraps a single lesson bean from the course detail model. The lesson is set at construction, can
 * be replaced by the setter, and is never checked for null.
 */
package com.prilato.xiangxue.event;

import com.prilato.xiangxue.bean.CourseDetailBean;

//当自动播放的时候，滚动列表使得当前item项自动调用播放
public class StartPlayVideoEvent {

    private CourseDetailBean.SectionBean.LessonBean lessonBean;

    public StartPlayVideoEvent(CourseDetailBean.SectionBean.LessonBean lessonBean) {
        this.lessonBean = lessonBean;
    }

    public CourseDetailBean.SectionBean.LessonBean getLessonBean() {
        return lessonBean;
    }

    public void setLessonBean(CourseDetailBean.SectionBean.LessonBean lessonBean) {
        this.lessonBean = lessonBean;
    }
}
