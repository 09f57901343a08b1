/*
 * Carries no data and takes no arguments, so its type alone is the signal.
 */
package com.prilato.xiangxue.event;

/**
 * 通知下载管理页面左侧课程列表发生变更或者视频发生变更
 */
public class DownloadLessonChangeEvent {

    public DownloadLessonChangeEvent(){

    }

}
