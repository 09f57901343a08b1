/*
 * Read-only tree of the user's class ids and organisation ids, held as two lists under data.
 */
package com.prilato.xiangxue.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of GET_USER_CLASS_ORGANIZE: the user's classes and organisations, used as push tags.
 */
public class ClassAndOrganizeBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The JSON key is class, a Java keyword, so Gson fills classX through this annotation; the
         * field can be renamed safely, but without the annotation the list stays null.
         */
        @SerializedName("class")
        private List<ClassBean> classX;
        private List<OrganizeBean> organize;

        public List<ClassBean> getClassX() {
            return classX;
        }

        public List<OrganizeBean> getOrganize() {
            return organize;
        }

        public static class ClassBean {

            private int id;

            public int getId() {
                return id;
            }
        }

        public static class OrganizeBean {

            private int id;

            public int getId() {
                return id;
            }
        }
    }
}
