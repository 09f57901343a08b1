package com.prilato.xiangxue.event;

/**
 * 通知视频播放界面监听了面板显示与隐藏没有更改，需要更改当前UI
 */
public class OnScreenEvent {
}
