/*
 * Wraps one notice or message with its type, title, body, sender and time. The wrapper's msginfo
 * field stays null until filled, so check getMsginfo before reading from it.
 */
package com.prilato.xiangxue.bean;

/**
 * One notice or message from NOTICE_DETAILS.
 */
public class NoticeDetailsBean {

    private MsginfoBean msginfo;

    public MsginfoBean getMsginfo() {
        return msginfo;
    }

    public static class MsginfoBean {

        //subject id, e.g. the inviting organisation
        private int id;
        private int type;
        private String title;
        private String content;
        /**
         * The sender is a display String, separate from id.
         */
        private String from;
        //秒
        private long createtime;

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

        public String getFrom() {
            return from;
        }

        /**
         * Seconds since the epoch; multiply by 1000 for java.util.Date.
         */
        public long getCreatetime() {
            return createtime;
        }
    }
}
