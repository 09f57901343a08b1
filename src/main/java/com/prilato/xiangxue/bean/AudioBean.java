package com.prilato.xiangxue.bean;

/**
 * One item of an audio post being written: type 1 text, 2 voice, 3 image. content holds the
 * text, or the file path or url; duration is the voice length in seconds.
 */
public class AudioBean {

    private int type;
    private String content;
    private int duration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
