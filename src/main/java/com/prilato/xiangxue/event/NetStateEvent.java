/*
 * Carries a connectivity flag plus a flag telling whether the event came from the network
 * broadcast receiver. NetChangeReceiver always creates it with that second flag set to true.
 */
package com.prilato.xiangxue.event;

public class NetStateEvent {

    private boolean isConnected;

    //是否来自网络状态广播接收器(网络变化时会触发一次,短时间内切换网络连接会多次触发，如过程中断网会第一次触发也会第二次触发)
    private boolean fromReceiver;

    public NetStateEvent(boolean isConnected, boolean fromReceiver) {
        this.isConnected = isConnected;
        this.fromReceiver = fromReceiver;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public boolean isFromReceiver() {
        return fromReceiver;
    }

    public void setFromReceiver(boolean fromReceiver) {
        this.fromReceiver = fromReceiver;
    }
}
