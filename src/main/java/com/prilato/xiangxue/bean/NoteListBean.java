/*
 * Wraps the user's notes. Only the item type implements Serializable, so one note can go through
 * Java serialization on its own, but the outer wrapper cannot.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's notes from GET_NOTE_LIST.
 */
public class NoteListBean {

    /**
     * Stays null until filled; check it before looping over it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private int id;
        private String title;
        private String content;
        //秒
        private long updatetime;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /**
         * Seconds, so multiply by 1000 before formatting with millisecond APIs.
         */
        public long getUpdatetime() {
            return updatetime;
        }
    }
}
