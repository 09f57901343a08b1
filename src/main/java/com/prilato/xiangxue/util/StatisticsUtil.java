/*
 * Sends one custom analytics event, named by its event id, through MobclickAgent, and does nothing
 * when no Context is given.
 */
package com.prilato.xiangxue.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟自定义事件统计
 */
public class StatisticsUtil {

    /**
     * 统计一次事件
     *
     * @param context 上下文
     * @param eventId 友盟后台定义的事件id
     */
    public static void statisticsEvent(Context context, String eventId) {
        // A null context skips the event instead of being passed to the analytics call.
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, eventId);
    }
}
