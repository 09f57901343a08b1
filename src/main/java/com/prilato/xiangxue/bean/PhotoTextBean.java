/*
 * Serializable pair of a photo path and its text. Both fields start as empty strings, so a bean
 * made with the no-arg constructor returns "" rather than null. The two-argument constructor and
 * the setters store whatever they are given, null included.
 */
package com.prilato.xiangxue.bean;

import java.io.Serializable;

//图文发布对象
public class PhotoTextBean implements Serializable{
    private String photoPath = "";
    private String textContext = "";

    public PhotoTextBean() {
    }

    public PhotoTextBean(String photoPath, String textContext) {
        this.photoPath = photoPath;
        this.textContext = textContext;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getTextContext() {
        return textContext;
    }

    public void setTextContext(String textContext) {
        this.textContext = textContext;
    }

    @Override
    public String toString() {
        return "PhotoTextBean{" +
                "photoPath='" + photoPath + '\'' +
                ", textContext='" + textContext + '\'' +
                '}';
    }
}
