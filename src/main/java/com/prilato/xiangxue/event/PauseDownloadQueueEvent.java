/*
 * Carries a flag saying whether a download pause was caused by network loss, and optionally the
 * CacheDbBean being downloaded. The one-argument constructor leaves that bean null, so a receiver
 * must check it before use.
 */
package com.prilato.xiangxue.event;

import com.prilato.xiangxue.db.CacheDbBean;

public class PauseDownloadQueueEvent {

    //是否是因为断网原因暂停
    private boolean pauseForNet=false;

    //当没有断网的时候暂停直接主动点击时需要传当前正在下载的item
    private CacheDbBean currBean;

    public PauseDownloadQueueEvent(boolean pauseForNet) {
        this.pauseForNet = pauseForNet;
    }

    /**
     * Both constructors overwrite the field default of false with the flag they are given.
     */
    public PauseDownloadQueueEvent(boolean pauseForNet, CacheDbBean currBean) {
        this.pauseForNet = pauseForNet;
        this.currBean = currBean;
    }

    public boolean isPauseForNet() {
        return pauseForNet;
    }

    public void setPauseForNet(boolean pauseForNet) {
        this.pauseForNet = pauseForNet;
    }

    public CacheDbBean getCurrBean() {
        return currBean;
    }

    public void setCurrBean(CacheDbBean currBean) {
        this.currBean = currBean;
    }
}
