/*
 * Serializable data holder for one task. It has int ids for the task, its project, stage and type;
 * text fields for name, type, value and end time; a schedule number; a work status; and two fields
 * typed as Object. Values are only stored and returned, and toString prints every field on one
 * line.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;

/**
 * Java serialization writes every field, so any object placed in the two Object fields must itself
 * be serializable, or writing the bean fails with NotSerializableException.
 */
public class TaskBean implements Serializable {

    private int taskid;
    private int projectid;
    private int stageid;
    private String taskname;
    private String tasktype;
    private String taskvalue;
    /**
     * Typed as Object, so it accepts any value, including null; callers must check the runtime
     * type before casting.
     */
    private Object taskendstandard;
    private Object taskendtime;
    /**
     * Plain int with no enforced range; 0 when unset.
     */
    private int schedule;
    /**
     * Separate from taskendtime above: this one is a String and that one an Object, and setting
     * one does not touch the other.
     */
    private String endtime;
    private int typeid;
    private int workstatus;
    private String typename;
    /**
     * Public no-arg constructor; all ints start at 0 and all other fields at null.
     */
    public  TaskBean(){

    }

    public int getWorkstatus() {
        return workstatus;
    }

    public void setWorkstatus(int workstatus) {
        this.workstatus = workstatus;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public int getProjectid() {
        return projectid;
    }

    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    public int getStageid() {
        return stageid;
    }

    public void setStageid(int stageid) {
        this.stageid = stageid;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getTasktype() {
        return tasktype;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }

    public String getTaskvalue() {
        return taskvalue;
    }

    public void setTaskvalue(String taskvalue) {
        this.taskvalue = taskvalue;
    }

    public Object getTaskendstandard() {
        return taskendstandard;
    }

    public void setTaskendstandard(Object taskendstandard) {
        this.taskendstandard = taskendstandard;
    }

    public Object getTaskendtime() {
        return taskendtime;
    }

    public void setTaskendtime(Object taskendtime) {
        this.taskendtime = taskendtime;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    @Override
    public String toString() {
        // Object fields print through their own toString, and null values print as null, for
        // example taskendtime=null.
        return "TaskBean{" +
                "taskid=" + taskid +
                ", projectid=" + projectid +
                ", stageid=" + stageid +
                ", taskname='" + taskname + '\'' +
                ", tasktype='" + tasktype + '\'' +
                ", taskvalue='" + taskvalue + '\'' +
                ", taskendstandard=" + taskendstandard +
                ", taskendtime=" + taskendtime +
                ", schedule=" + schedule +
                ", endtime='" + endtime + '\'' +
                ", typeid=" + typeid +
                ", workstatus=" + workstatus +
                ", typename='" + typename + '\'' +
                '}';
    }
}
