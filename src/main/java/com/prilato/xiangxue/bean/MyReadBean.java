/*
 * Wraps posts the user has read as a read-only list. Each entry carries the post's content type
 * string, title, cover, publish time in seconds, view count, pricing flags and a preview flag.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Posts the user has read, from MY_READ_LIST.
 */
public class MyReadBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int id;
        //audio, video, blend, article, imagetext, imageaudio
        private String type;
        private String title;
        private String thumb;
        //秒
        private long publish_time;
        private int views;
        //0 收费, 1 免费
        private int free;
        private String price;
        //1 可试看
        private int try_see;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        /**
         * Seconds, so multiply by 1000 for millisecond APIs; 1500000000 becomes 1500000000000L,
         * which fits because the field is a long.
         */
        public long getPublish_time() {
            return publish_time;
        }

        public int getViews() {
            return views;
        }

        /**
         * 0 means charged and 1 means free. Treating any nonzero value as "has a price" gets it
         * backwards.
         */
        public int getFree() {
            return free;
        }

        /**
         * A String, which may be empty or non-numeric for free posts. Parse it only when getFree
         * returns 0.
         */
        public String getPrice() {
            return price;
        }

        /**
         * Only the value 1 is documented as allowing a preview.
         */
        public int getTry_see() {
            return try_see;
        }
    }
}
