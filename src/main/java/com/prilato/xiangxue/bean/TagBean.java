/*
 * Model of the tag list; unlike most beans here it is not Serializable.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Tags from GET_TAGS; the screens also build tags of their own.
 */
public class TagBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Has setters as well as getters, so entries can be built in code as well as parsed; tagid is
     * a String, not a number.
     */
    public static class DataBean {

        private String tagid;
        private String tagname;

        public String getTagid() {
            return tagid;
        }

        public void setTagid(String tagid) {
            this.tagid = tagid;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }
    }
}
