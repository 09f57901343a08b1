/*
 * Reads the active network from ConnectivityManager to report whether a connection is up, to
 * classify it as Wi-Fi, mobile or other, and to show a toast when offline. A null context, a
 * missing service or no active network all count as no network.
 */
package com.prilato.xiangxue.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态判断
 */
public class NetWorkState {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 获取当前网络类型
     *
     * @return -1：没有网络  1：WIFI网络  2：移动网络(2G/3G/4G)  3：其他网络(如以太网)
     */
    public static int GetNetype(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that exists but is not connected yet also returns -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
            // Every mobile subtype, such as the MMS or DUN connection, counts as mobile (2).
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * 网络变化时判断网络状态，无网络时提示用户
     *
     * @return 是否有网络
     */
    public static boolean judgeNetState(Context context) {
        boolean connected = isNetworkConnected(context);
        // The toast needs a context; with a null context the result is still false, just without a
        // message.
        if (!connected && context != null) {
            Toast.makeText(context, "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }
}
