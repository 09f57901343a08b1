package com.prilato.xiangxue.bean;

/**
 * One exam or evaluation paper of a task ("examlist" of GET_TEST_LIST / GET_EVALUATE_LIST).
 */
public class ExamlistBean {

    private String id;
    private String title;
    //100 已完成
    private int schedule;
    //分钟, "0" 不限时
    private String time;
    //0 未通过
    private int pass;
    private String score;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSchedule() {
        return schedule;
    }

    public String getTime() {
        return time;
    }

    public int getPass() {
        return pass;
    }

    public String getScore() {
        return score;
    }
}
