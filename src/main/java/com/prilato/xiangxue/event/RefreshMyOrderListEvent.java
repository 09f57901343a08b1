/*
 * Carries no data; its type alone is the signal.
 */
package com.prilato.xiangxue.event;

public class RefreshMyOrderListEvent {

    public RefreshMyOrderListEvent() {

    }
}
