/*
 * Only getters are declared, so callers can read the project and the stage list but cannot change
 * them. The outer class and both nested types implement Serializable, because Java serialization
 * needs every object in the graph to be serializable before the whole response can be written out
 * as one value.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" of GET_PROJECT: the class's project and its stages.
 */
public class LearnPeriodBean implements Serializable {

    private ProjectBean project;
    /**
     * Starts as null and nothing in this class sets it, so it stays null unless it is filled from
     * the response; check it before looping over it.
     */
    private List<StageBean> stage;

    public ProjectBean getProject() {
        return project;
    }

    public List<StageBean> getStage() {
        return stage;
    }

    public static class ProjectBean implements Serializable {

        private String name;
        //0-100
        private int schedule;

        public String getName() {
            return name;
        }

        /**
         * A plain int with no bounds check, so a value outside the noted 0 to 100 range reaches a
         * progress display unchanged.
         */
        public int getSchedule() {
            return schedule;
        }
    }

    public static class StageBean implements Serializable {

        private int id;
        private int projectid;
        private String stagename;
        private String endtime;
        //1 完成学习, 2 正在学习, 3 未解锁
        private int status;

        public int getId() {
            return id;
        }

        public int getProjectid() {
            return projectid;
        }

        public String getStagename() {
            return stagename;
        }

        public String getEndtime() {
            return endtime;
        }

        public int getStatus() {
            return status;
        }
    }
}
