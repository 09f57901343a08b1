/*
 * MainActivity's handler clears the stored login flag and token whenever this is posted.
 */
package com.prilato.xiangxue.event;

/**
 * 登录失效（code 1006）通知
 */
public class LoginInvalidEvent {

    //失效后的登录状态，发送方都传false
    private boolean isLogin;

    public LoginInvalidEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
