/*
 * Wraps the course entries of one response as a list of items. Each item carries an id, a type
 * string, display text, two counts and prices. Every field has only a getter, so an item's values
 * cannot be changed through this class after it is filled.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * The user's courses from GET_MY_COURSE_LIST (page 1 is also cached as "my_course").
 */
public class MyCourseListBean {

    /**
     * Stays null until filled; an empty response and a missing key look different here, as an
     * empty list versus null.
     */
    private List<CourselistBean> courselist;

    public List<CourselistBean> getCourselist() {
        return courselist;
    }

    public static class CourselistBean {

        private int id;
        //live, video
        private String type;
        private String title;
        private String thumb;
        /**
         * The field names mix styles, such as studentNum and lesson_num. When fields are matched
         * to response keys by name, renaming one changes which key fills it.
         */
        private int studentNum;
        private int lesson_num;
        //小时
        private String course_long;
        /**
         * Prices are kept as Strings, so the response's formatting is kept. Parse them before
         * comparing or adding.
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

        public String getThumb() {
            return thumb;
        }

        public int getStudentNum() {
            return studentNum;
        }

        public int getLesson_num() {
            return lesson_num;
        }

        /**
         * Returns a String rather than a number, so arithmetic on it needs parsing and must handle
         * text that is not numeric.
         */
        public String getCourse_long() {
            return course_long;
        }

        public String getPrice() {
            return price;
        }

        public String getOldprice() {
            return oldprice;
        }
    }
}
