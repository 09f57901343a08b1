/*
 * Wraps the user's exams as a read-only list. Each entry gives a paper id, a title, a submit flag,
 * a time limit and a score.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * The user's exams from MY_EXAM_LIST.
 */
public class MyExamBean {

    private List<ExamlistBean> examlist;

    public List<ExamlistBean> getExamlist() {
        return examlist;
    }

    public static class ExamlistBean {

        private int paperid;
        private String title;
        //0 未提交, 1 已提交
        private int issubmit;
        //分钟, 0 不限时
        private int time;
        //分数
        private String result;

        public int getPaperid() {
            return paperid;
        }

        public String getTitle() {
            return title;
        }

        public int getIssubmit() {
            return issubmit;
        }

        /**
         * Treat 0 as no limit rather than a zero-minute timer, or an untimed exam would end the
         * moment it opens.
         */
        public int getTime() {
            return time;
        }

        /**
         * The score is a String, so it may be non-numeric and must be parsed before it is
         * compared.
         */
        public String getResult() {
            return result;
        }
    }
}
