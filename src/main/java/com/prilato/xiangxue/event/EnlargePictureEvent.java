/*
 * Only the constructor sets position; with no setter, every subscriber reads the sender's index.
 */
package com.prilato.xiangxue.event;

/**
 * 点击图文朗读中的图片，通知页面放大显示第position张图片
 */
public class EnlargePictureEvent {

    private int position;

    public EnlargePictureEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
