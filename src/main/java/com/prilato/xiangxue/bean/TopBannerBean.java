/*
 * Read-only model of the banner list, filled by deserialization and not Serializable. Each banner
 * has a type, an int subject id, an exists flag that only matters for projects, and a file path
 * string.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * Banners from GET_BANNER.
 */
public class TopBannerBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        //live, video, project
        private String type;
        private int subjectid;
        //project: 0 未加入, 1 已加入
        private int exists;
        private String filepath;

        public String getType() {
            return type;
        }

        public int getSubjectid() {
            return subjectid;
        }

        public int getExists() {
            return exists;
        }

        public String getFilepath() {
            return filepath;
        }
    }
}
