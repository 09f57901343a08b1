/*
 * Read-only list of course cards: each row has id, type, title, cover, lesson count, length in
 * hours, learner count, price, old price and a study flag.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Course list from GET_COURSE_LIB_CONTENT or SEARCH_COURSE.
 */
public class CourseLibBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * This id is a String, while CourseBean's id is an int, so convert one before comparing
         * the two.
         */
        private String id;
        //live, video
        private String type;
        private String title;
        private String thumb;
        private int lesson_num;
        //小时
        private String course_long;
        private int studentNum;
        /**
         * price and oldprice are strings; parse them before comparing, because as text "10.00"
         * sorts before "9.90".
         */
        private String price;
        private String oldprice;
        private int is_study;

        public String getId() {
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

        public int getLesson_num() {
            return lesson_num;
        }

        /**
         * Hours as text, such as "1.5", so parse it as a decimal, not as an int.
         */
        public String getCourse_long() {
            return course_long;
        }

        public int getStudentNum() {
            return studentNum;
        }

        public String getPrice() {
            return price;
        }

        public String getOldprice() {
            return oldprice;
        }

        public int getIs_study() {
            return is_study;
        }
    }
}
