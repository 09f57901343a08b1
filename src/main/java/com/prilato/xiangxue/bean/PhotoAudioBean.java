package com.prilato.xiangxue.bean;

import java.io.Serializable;

/**
 * One page of a picture-and-voice post being written: its image, its voice file and length.
 */
public class PhotoAudioBean implements Serializable {

    private String photoPath;
    private String audioPath;
    //语音秒数
    private int times;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
