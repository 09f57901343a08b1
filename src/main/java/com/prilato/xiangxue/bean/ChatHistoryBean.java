package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Chat room history from GET_CHAT_HISTORY; the chat views also build rows of their own
 * (type 99 for a member's message).
 */
public class ChatHistoryBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String nickname;
        private String content;
        private int type;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
