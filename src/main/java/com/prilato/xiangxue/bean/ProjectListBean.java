/*
 * The same read-only item type serves both the full project list and the user's own. Each item
 * carries the project and class ids, a joined flag, a name, a cover path, a learner count, a tag
 * name and a price.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Projects from GET_PROJECT_LIST or GET_MY_PROJECT_LIST.
 */
public class ProjectListBean {

    private List<ProjectBean> project;

    public List<ProjectBean> getProject() {
        return project;
    }

    public static class ProjectBean {

        private int id;
        /**
         * Kept separate from id; the two fields are read through different getters.
         */
        private int class_id;
        //0 未加入, 1 已加入
        private int exist;
        private String name;
        //封面
        private String filepath;
        //学过人数
        private int num;
        private String tagname;
        private String price;

        public int getId() {
            return id;
        }

        public int getClass_id() {
            return class_id;
        }

        /**
         * If the key is missing, the int stays 0, which reads as not joined.
         */
        public int getExist() {
            return exist;
        }

        public String getName() {
            return name;
        }

        public String getFilepath() {
            return filepath;
        }

        public int getNum() {
            return num;
        }

        public String getTagname() {
            return tagname;
        }

        /**
         * A String with the response's formatting; parse it before doing any arithmetic.
         */
        public String getPrice() {
            return price;
        }
    }
}
