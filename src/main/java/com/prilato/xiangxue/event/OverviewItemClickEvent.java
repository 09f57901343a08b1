/*
 * position is fixed in the constructor; with no setter, every subscriber reads the sender's index.
 */
package com.prilato.xiangxue.event;

/**
 * 学习概览中点击了某个阶段，通知学习页面切换到该阶段（position从0开始）
 */
public class OverviewItemClickEvent {

    private int position;

    public OverviewItemClickEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
