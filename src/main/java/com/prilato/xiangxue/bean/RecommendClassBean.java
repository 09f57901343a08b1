/*
 * Read-only model of the recommended-project list. It has no setters or constructor, so every
 * value comes from whatever deserializes the reply, and a missing list stays null.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Projects recommended after an evaluation, from RECOMMEND_PROJECT.
 */
public class RecommendClassBean implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Must stay Serializable along with the outer class, because serializing a list whose items
     * are not Serializable fails.
     */
    public static class ListBean implements Serializable {

        //project id
        private int id;
        private int class_id;
        //0 未加入, 1 已加入
        private int exist;
        private String name;
        private String tagname;

        public int getId() {
            return id;
        }

        public int getClass_id() {
            return class_id;
        }

        public int getExist() {
            return exist;
        }

        public String getName() {
            return name;
        }

        public String getTagname() {
            return tagname;
        }
    }
}
