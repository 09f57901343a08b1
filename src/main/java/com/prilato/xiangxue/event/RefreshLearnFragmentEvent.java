/*
 * Carries no data; receivers can only react to its type.
 */
package com.prilato.xiangxue.event;

/**
 * 刷新学习Fragment
 */
public class RefreshLearnFragmentEvent {
    public RefreshLearnFragmentEvent() {
    }
}
