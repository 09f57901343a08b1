/*
 * Carries no data; its type alone is the signal.
 */
package com.prilato.xiangxue.event;

/**
 * 刷新学习记录页面
 */
public class RefreshLearnActivityEvent {
    public RefreshLearnActivityEvent() {
    }
}
