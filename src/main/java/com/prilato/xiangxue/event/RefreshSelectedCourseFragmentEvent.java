/*
 * Carries no data; receivers can only react to its type.
 */
package com.prilato.xiangxue.event;

/**
 * 刷新选课Fragment事件
 */
public class RefreshSelectedCourseFragmentEvent {

    public RefreshSelectedCourseFragmentEvent() {
    }

}
