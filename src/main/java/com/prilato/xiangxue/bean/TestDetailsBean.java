/*
 * Read-only, Serializable model of one paper's description: a single examinfo object with counts,
 * the user's done status and a list of portions, each carrying its question count.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A paper's description from GET_TEST_DETAILS.
 */
public class TestDetailsBean implements Serializable {

    private ExaminfoBean examinfo;

    public ExaminfoBean getExaminfo() {
        return examinfo;
    }

    public static class ExaminfoBean implements Serializable {

        private String title;
        //分钟, "0" 不限时
        private String time;
        private int peoples;
        //0 未做, 1 已做
        private int status;
        /**
         * Kept as a String as sent; nothing here parses it.
         */
        private String comment_score;
        private String content;
        /**
         * alltopics, portion_num and portion are separate fields from the reply; this class does
         * not check that they agree.
         */
        private int alltopics;
        private int portion_num;
        private List<PortionBean> portion;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public int getPeoples() {
            return peoples;
        }

        public int getStatus() {
            return status;
        }

        public String getComment_score() {
            return comment_score;
        }

        public String getContent() {
            return content;
        }

        public int getAlltopics() {
            return alltopics;
        }

        public int getPortion_num() {
            return portion_num;
        }

        public List<PortionBean> getPortion() {
            return portion;
        }

        public static class PortionBean implements Serializable {

            //题数
            private int topics;

            public int getTopics() {
                return topics;
            }
        }
    }
}
