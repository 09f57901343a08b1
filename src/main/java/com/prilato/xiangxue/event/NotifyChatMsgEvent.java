/*
 * Wraps a list of chat history entries. It keeps the reference it is given, so later changes to
 * that list show through the event.
 */
package com.prilato.xiangxue.event;

import com.prilato.xiangxue.bean.ChatHistoryBean;

import java.util.List;

public class NotifyChatMsgEvent {

    private List<ChatHistoryBean.DataBean> users;

    public NotifyChatMsgEvent(List<ChatHistoryBean.DataBean> users) {
        this.users = users;
    }

    public List<ChatHistoryBean.DataBean> getUsers() {
        return users;
    }

    public void setUsers(List<ChatHistoryBean.DataBean> users) {
        this.users = users;
    }
}
