/*
 * Carries no data; receivers can only react to its type.
 */
package com.prilato.xiangxue.event;

/**
 * 我的做题结果界面（主动回到设置延时刷新数据）
 */
public class RefreshMyErrorTopicEvent {
    public RefreshMyErrorTopicEvent() {
    }
}
