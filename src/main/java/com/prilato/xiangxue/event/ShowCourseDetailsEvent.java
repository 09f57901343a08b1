package com.prilato.xiangxue.event;

/**
 * 显示选课界面课程的详细信息(学习记录)
 */
public class ShowCourseDetailsEvent {
}
