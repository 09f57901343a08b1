package com.prilato.xiangxue.bean;

/**
 * Classes of a project; only its rows are used, by LearnProjectAdapter.
 */
public class ClassListBean {


    public static class ClasslistBean {

        private String class_name;
        //秒
        private String createtime;
        private String tagname;

        public String getClass_name() {
            return class_name;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getTagname() {
            return tagname;
        }
    }
}
