/*
 * result is fixed at construction; non-zero codes pass through unchanged.
 */
package com.prilato.xiangxue.event;

/**
 * 支付结果通知，result为0表示支付成功（微信支付回调的errCode，学币支付成功也发0）
 */
public class WxPayResultEvent {

    private int result;

    public WxPayResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
