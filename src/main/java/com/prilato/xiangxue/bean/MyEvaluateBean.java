package com.prilato.xiangxue.bean;

import java.util.List;

/**
 * The user's evaluations from GET_MY_EVALUATE_LIST.
 */
public class MyEvaluateBean {

    private List<EvalualistBean> evalualist;

    public List<EvalualistBean> getEvalualist() {
        return evalualist;
    }

    public static class EvalualistBean {

        private int paperid;
        private String title;
        //0 未提交, 1 已提交
        private int issubmit;
        //the list shows it as 时长 in minutes
        private int createtime;

        public int getPaperid() {
            return paperid;
        }

        public String getTitle() {
            return title;
        }

        public int getIssubmit() {
            return issubmit;
        }

        public int getCreatetime() {
            return createtime;
        }
    }
}
