/*
 * The same read-only item type carries entries of both notices and messages. A change to
 * NoticelistBean therefore affects both lists.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Notices (NOTICE_LIST) or messages (MSG_LIST).
 */
public class MyNoticeBean {

    private List<NoticelistBean> noticelist;

    public List<NoticelistBean> getNoticelist() {
        return noticelist;
    }

    public static class NoticelistBean {

        private int id;
        private int type;
        private String title;
        private String content;
        //秒
        private long createtime;
        //1 已读, 0 未读
        private int isread;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /**
         * Seconds, not milliseconds. Multiply by 1000 before building a java.util.Date, so
         * 1500000000 becomes 1500000000000L. The value is held as a long so that product does not
         * overflow an int.
         */
        public long getCreatetime() {
            return createtime;
        }

        /**
         * If the key is missing, the int stays 0, which reads as unread.
         */
        public int getIsread() {
            return isread;
        }
    }
}
