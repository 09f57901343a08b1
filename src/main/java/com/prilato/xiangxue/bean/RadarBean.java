/*
 * Wraps the user's ability radars. Each entry pairs a first radar and a latest radar, and each
 * radar is a list of named scores with its own date in seconds. The outer wrapper is not
 * Serializable, but each entry is, so one project's radar can be passed on alone. All classes have
 * only getters.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's ability radars, one per project, from GET_MY_RADAR.
 */
public class RadarBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int class_id;
        private String project_name;
        private String tagname;
        private String thumb;
        //秒
        private long addtime;
        /**
         * FirstRadarBean and LastRadarBean hold the same two fields but are different classes.
         * Drawing both on one chart means reading each list on its own and matching entries by
         * name or position, and matching by position works only when both lists name the axes in
         * the same order.
         */
        private List<FirstRadarBean> first_radar;
        //秒
        private long first_radar_date;
        private List<LastRadarBean> last_radar;
        //秒
        private long last_radar_date;

        public int getClass_id() {
            return class_id;
        }

        public String getProject_name() {
            return project_name;
        }

        public String getTagname() {
            return tagname;
        }

        public String getThumb() {
            return thumb;
        }

        public long getAddtime() {
            return addtime;
        }

        public List<FirstRadarBean> getFirst_radar() {
            return first_radar;
        }

        /**
         * Seconds; multiply by 1000 for millisecond APIs. last_radar_date uses the same unit.
         */
        public long getFirst_radar_date() {
            return first_radar_date;
        }

        public List<LastRadarBean> getLast_radar() {
            return last_radar;
        }

        public long getLast_radar_date() {
            return last_radar_date;
        }

        public static class FirstRadarBean implements Serializable {

            private String name;
            private double score;

            public String getName() {
                return name;
            }

            /**
             * A double, so fractional scores such as 7.5 are kept. This class does not fix the
             * range, so a chart's maximum has to be chosen by the caller.
             */
            public double getScore() {
                return score;
            }
        }

        public static class LastRadarBean implements Serializable {

            private String name;
            private double score;

            public String getName() {
                return name;
            }

            /**
             * Same type as the first radar's score, so the two can be subtracted directly, and 6.0
             * to 7.5 gives a gain of 1.5.
             */
            public double getScore() {
                return score;
            }
        }
    }
}
