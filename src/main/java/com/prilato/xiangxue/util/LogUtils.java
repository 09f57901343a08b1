/*
 * Forwards error and warning messages to android.util.Log, turning a null message into the text
 * "null".
 */
package com.prilato.xiangxue.util;

import android.util.Log;

/**
 * 日志输出工具，统一走 android.util.Log
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, "" + msg);
    }
}
