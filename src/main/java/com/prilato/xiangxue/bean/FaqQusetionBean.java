/*
 * Read-only list of question rows, each an int id and a title; getList stays null until it is
 * filled.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Common questions from get_faq_question.
 */
public class FaqQusetionBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
