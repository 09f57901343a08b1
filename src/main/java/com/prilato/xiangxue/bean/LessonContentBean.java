/*
 * Holds one lesson's ids, titles, playback sources, resume position and length in a mutable object
 * that is filled one field at a time through setters and then read back. Unlike the list beans it
 * does not implement Serializable, so writing it with ObjectOutputStream throws
 * NotSerializableException; it has to be shared in memory or rebuilt. The nested HlUrlsBean is
 * likewise not serializable.
 */
package com.prilato.xiangxue.bean;

/**
 * The lesson being played, built by CourseDetailsActivity from GET_LESSON_CONTENT.
 */
public class LessonContentBean {

    private String lessonId;
    private String courseId;
    private String roomId;
    private String lessonTitle;
    private String courseTitle;
    private String vid;
    private String type;
    private String mediaUri;
    private String rtmpUri;
    //上次播放到的位置
    private int lasttime;
    /**
     * Stays 0 until setVideolong is called; this class does not check it against lasttime, so a
     * resume position past the end is stored as given.
     */
    private int videolong;
    /**
     * Stays null until setHlUrlsBeen is called, so getHlUrlsBeen can return null and callers must
     * handle that.
     */
    private HlUrlsBean hlUrlsBeen;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public String getRtmpUri() {
        return rtmpUri;
    }

    public void setRtmpUri(String rtmpUri) {
        this.rtmpUri = rtmpUri;
    }

    public int getLasttime() {
        return lasttime;
    }

    public void setLasttime(int lasttime) {
        this.lasttime = lasttime;
    }

    public int getVideolong() {
        return videolong;
    }

    public void setVideolong(int videolong) {
        this.videolong = videolong;
    }

    public HlUrlsBean getHlUrlsBeen() {
        return hlUrlsBeen;
    }

    public void setHlUrlsBeen(HlUrlsBean hlUrlsBeen) {
        this.hlUrlsBeen = hlUrlsBeen;
    }

    /**
     * Three independent string slots, df1, df2 and df3, each with its own getter and setter.
     * Nothing here requires any of them to be set or ties them together, so each one may be null
     * on its own.
     */
    public static class HlUrlsBean {

        private String df1;
        private String df2;
        private String df3;

        public String getDf1() {
            return df1;
        }

        public void setDf1(String df1) {
            this.df1 = df1;
        }

        public String getDf2() {
            return df2;
        }

        public void setDf2(String df2) {
            this.df2 = df2;
        }

        public String getDf3() {
            return df3;
        }

        public void setDf3(String df3) {
            this.df3 = df3;
        }
    }
}
