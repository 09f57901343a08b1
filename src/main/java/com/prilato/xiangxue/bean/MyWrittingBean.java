/*
 * Wraps the user's own posts as a read-only list. Each entry adds a view count and a listing state
 * to the fields that read posts carry. The field names differ from MyReadBean, such as createtime
 * against publish_time and views_num against views, so the two item types cannot be handled by one
 * mapping.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * The user's own posts from GET_MY_WRITTING.
 */
public class MyWrittingBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        //audio, video, blend, article, imagetext, imageaudio
        private String type;
        private String title;
        private String thumb;
        //秒
        private long createtime;
        private int views_num;
        //1 上架, 2 下架
        private int publish;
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
         * Seconds since the epoch as a long; multiply by 1000 for java.util.Date, so 1500000000
         * becomes 1500000000000L.
         */
        public long getCreatetime() {
            return createtime;
        }

        public int getViews_num() {
            return views_num;
        }

        /**
         * The values are 1 and 2, not 0 and 1. A 0 left in an unset int field therefore matches
         * neither state.
         */
        public int getPublish() {
            return publish;
        }

        /**
         * 0 means charged and 1 means free, the reverse of a "charged" boolean.
         */
        public int getFree() {
            return free;
        }

        public String getPrice() {
            return price;
        }

        public int getTry_see() {
            return try_see;
        }
    }
}
