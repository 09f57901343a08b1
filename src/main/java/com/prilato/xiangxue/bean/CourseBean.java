/*
 * Read-only row for one course of a task, with the learner's progress as a whole percentage.
 */
package com.prilato.xiangxue.bean;

/**
 * One course of a task's course list (GET_COURST_LIST, GET_ONLINE_TUTORING_LIST "courselist").
 */
public class CourseBean {

    private int id;
    //live, video
    private String type;
    private String title;
    private String teacher;
    private String thumb;
    /**
     * Kept as the text the reply sent; it is not parsed here.
     */
    private String starttime;
    //学习进度 0-100
    private int schedule;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getThumb() {
        return thumb;
    }

    public String getStarttime() {
        return starttime;
    }

    /**
     * A percentage out of 100, so it fits a progress bar whose max is 100 as is; 45 fills 45 of
     * 100.
     */
    public int getSchedule() {
        return schedule;
    }
}
