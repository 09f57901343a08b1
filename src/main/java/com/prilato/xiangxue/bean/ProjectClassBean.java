/*
 * Wraps the classes of a project as a read-only list. Each entry gives an id, a name, a creation
 * time in seconds, and current and old prices as Strings.
 */
package com.prilato.xiangxue.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Classes of a project from PROJECT_CLASS.
 */
public class ProjectClassBean {

    /**
     * The response key is "class", a Java keyword that cannot be a field name. The field is
     * therefore named classX, and Gson's SerializedName maps the key onto it. Without the
     * annotation Gson would look for "classX" and the list would stay null.
     */
    @SerializedName("class")
    private List<ClassBean> classX;

    public List<ClassBean> getClassX() {
        return classX;
    }

    public static class ClassBean {

        private int class_id;
        private String class_name;
        //秒
        private long createtime;
        private String price;
        private String oldprice;

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public long getCreatetime() {
            return createtime;
        }

        /**
         * Prices are Strings; parse both before comparing the current price with the old one.
         */
        public String getPrice() {
            return price;
        }

        public String getOldprice() {
            return oldprice;
        }
    }
}
