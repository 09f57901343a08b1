/*
 * Holds one project and its list of stages, and every nested type implements Serializable, so the
 * whole object graph can be serialized. A nested type without Serializable would make writing it
 * fail with NotSerializableException.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" of GET_PROJECT_CONTENT: a project and its stages.
 */
public class ClassDetailBean implements Serializable {

    private ProjectBean project;
    private List<StageBean> stage;

    public ProjectBean getProject() {
        return project;
    }

    public List<StageBean> getStage() {
        return stage;
    }

    public static class ProjectBean implements Serializable {

        private String name;
        //已参加的班级id, 0 未参加
        private int class_id;
        private String thumb;
        //参加条件, html
        private String demand;
        //收获, html
        private String harvest;
        /**
         * crowd and tags rows have the same shape, one tagname, but they are separate types, so a
         * list of one cannot be assigned to the other.
         */
        private List<CrowdBean> crowd;
        private List<TagsBean> tags;

        public String getName() {
            return name;
        }

        public int getClass_id() {
            return class_id;
        }

        public String getThumb() {
            return thumb;
        }

        /**
         * The value is HTML markup, so it needs an HTML renderer such as Html.fromHtml or a
         * WebView rather than plain setText.
         */
        public String getDemand() {
            return demand;
        }

        public String getHarvest() {
            return harvest;
        }

        public List<CrowdBean> getCrowd() {
            return crowd;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public static class CrowdBean implements Serializable {

            private String tagname;

            public String getTagname() {
                return tagname;
            }
        }

        public static class TagsBean implements Serializable {

            private String tagname;

            public String getTagname() {
                return tagname;
            }
        }
    }

    public static class StageBean implements Serializable {

        private String stagename;
        /**
         * Kept as the text the reply sent; no date parsing is done here.
         */
        private String endtime;

        public String getStagename() {
            return stagename;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
