package com.prilato.xiangxue.Interface;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Callbacks share the (position, desc) shape except onError, which receives the player itself.
 */
public interface OnVideoStateChangeListener {
    /**
     * @param position
     *            is the resourceId of visible or gone when current state be
     *            changed
     * @param desc
     *            is the name of state
     */
    void onStart(int position, String desc);

    /**
     * @param position
     *            is the resourceId of visible or gone when current state be
     *            changed
     * @param desc
     *            is the name of state
     */
    void onPause(int position, String desc);

    /**
     * @param position
     *            is the resourceId of visible or gone when current state be
     *            changed
     * @param desc
     *            is the name of state
     */
    void onCompletion(int position, String desc);

    /**
     * @param position
     *            is the resourceId of visible or gone when current state be
     *            back.
     */
    void onBack(int position, String desc);

    /**
     * what and extra are passed through as the player reported them.
     */
    void onError(IMediaPlayer mp, int what, int extra);
}
