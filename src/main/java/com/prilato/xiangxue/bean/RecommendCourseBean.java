/*
 * Read-only model of the recommended-course list, filled by deserialization. The outer class and
 * its items are both Serializable, so the whole list can be serialized together.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Courses recommended after an evaluation, from RECOMMEND_COURSE.
 */
public class RecommendCourseBean implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private int id;
        //live, video
        private String type;
        private String title;
        /**
         * Both prices are Strings kept as sent; nothing here parses them or compares price with
         * oldprice.
         */
        private String price;
        private String oldprice;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getOldprice() {
            return oldprice;
        }
    }
}
