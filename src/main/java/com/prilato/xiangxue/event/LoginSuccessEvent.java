package com.prilato.xiangxue.event;

/**
 * 微信登录成功通知
 */
public class LoginSuccessEvent {
}
