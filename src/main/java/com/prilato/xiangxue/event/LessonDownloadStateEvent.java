/*
 * Pairs a DownloadThread.State with the CacheDbBean it applies to. Both are set at construction
 * and can be swapped through setters.
 */
package com.prilato.xiangxue.event;

import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.db.DownloadThread;

/**
 * 章节视频下载状态
 * state
 * currBean
 */
public class LessonDownloadStateEvent {

    private DownloadThread.State state;
    /**
     * Nothing here checks for null, so a null passed in is handed back unchanged by the getter.
     */
    private CacheDbBean currBean;

    public LessonDownloadStateEvent(DownloadThread.State state, CacheDbBean currBean) {
        this.state = state;
        this.currBean = currBean;
    }

    public CacheDbBean getCurrBean() {
        return currBean;
    }

    public void setCurrBean(CacheDbBean currBean) {
        this.currBean = currBean;
    }

    public DownloadThread.State getState() {
        return state;
    }

    public void setState(DownloadThread.State state) {
        this.state = state;
    }
}
