/*
 * Serializable list of topics. Each CollectBean holds a question with its type, answer,
 * explanation and option rows, a server collected flag and a separate local collected flag.
 * collect is the only list and has a setter, so a screen can replace it as a whole.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Collected topics (MY_COLLECTION_LIST) or wrong topics (MY_ERROR_TOPIC_LIST).
 */
public class CollectionBean implements Serializable {

    private List<CollectBean> collect;

    public List<CollectBean> getCollect() {
        return collect;
    }

    public void setCollect(List<CollectBean> collect) {
        this.collect = collect;
    }

    public static class CollectBean implements Serializable {

        private int id;
        private String title;
        //radio, checkbox
        private String type;
        //0 未收藏, 1 已收藏
        private int shoucang;
        private String answer;
        private String remark;
        private List<ValueBean> value;
        //local state, not in the reply
        private boolean collection;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        /**
         * This flag comes from the server. Nothing in this class copies it into collection, so a
         * screen must set collection from shoucang == 1 if the two should agree.
         */
        public int getShoucang() {
            return shoucang;
        }

        public String getAnswer() {
            return answer;
        }

        public String getRemark() {
            return remark;
        }

        public List<ValueBean> getValue() {
            return value;
        }

        /**
         * The reply never sets this flag, so it is false on each row after reading. The field is
         * not transient, so a changed value survives serialization.
         */
        public boolean isCollection() {
            return collection;
        }

        public void setCollection(boolean collection) {
            this.collection = collection;
        }

        public static class ValueBean implements Serializable {

            private String ident;
            private String value;

            public String getIdent() {
                return ident;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
