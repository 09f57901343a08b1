/*
 * Wraps the WeChat SDK's BaseResp for posting; only the constructor sets it and there is no
 * setter.
 */
package com.prilato.xiangxue.bean;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信授权登录的回调结果，由微信回调页面发出
 */
public class WechatLoginEvent {

    private BaseResp baseResp;

    public WechatLoginEvent(BaseResp baseResp) {
        this.baseResp = baseResp;
    }

    public BaseResp getBaseResp() {
        return baseResp;
    }
}
