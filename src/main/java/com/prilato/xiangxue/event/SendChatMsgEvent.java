/*
 * Wraps one input string, set at construction and replaceable through its setter.
 */
package com.prilato.xiangxue.event;

public class SendChatMsgEvent {

    private String inputStr;

    public String getInputStr() {
        return inputStr;
    }

    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }

    public SendChatMsgEvent(String inputStr) {
        this.inputStr = inputStr;
    }
}
