/*
 * Static helpers for display and app info. They read the installed package's version, toast a
 * server "msg" field, and force the page-change scroll time of a ViewPager by swapping its private
 * Scroller through reflection. They also format seconds, timestamps, small integers and doubles as
 * text. The only shared state is a constant digit table. Bad input mostly gives a fallback value,
 * such as 0, an empty string or the number unchanged, or a silent return.
 */
package com.prilato.xiangxue.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具：版本信息、时间格式化、数字转换等
 */
public class Util {

    /**
     * Indexed by the digit 0 to 9; ToCH depends on this order.
     */
    private static final String[] CH_NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 获取本地版本号
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives 0 when there is no context or the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 获取本地版本名称
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Flag 0 asks only for the basic package info. A NameNotFoundException for the app's own
     * package name becomes null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 如果返回数据中带有非空的msg字段，则以Toast显示
     */
    public static void toastErrorMsg(JSONObject root, Context context) {
        // has() is checked first, so getString is not called for an absent key.
        if (root == null || context == null || !root.has("msg")) {
            return;
        }
        try {
            String msg = root.getString("msg");
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ViewPager切换页面的滑动时间
     *
     * @param duration 毫秒
     */
    public static void setViewPagerScroll(ViewPager viewPager, final int duration) {
        if (viewPager == null) {
            return;
        }
        try {
            // The private fields are looked up by name. If they are not found, the caught
            // NoSuchFieldException leaves the pager with its default timing.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // sInterpolator is static, so get(null) reads it. Reusing it keeps the pager's easing
            // curve and changes only the duration.
            Interpolator interpolator = (Interpolator) interpolatorField.get(null);
            Scroller scroller = new Scroller(viewPager.getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    // Both overloads ignore any requested duration and use the fixed one instead.
                    super.startScroll(startX, startY, dx, dy, duration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            };
            field.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 秒数转为 mm:ss，超过一小时为 HH:mm:ss
     */
    public static String time2String(int second) {
        // Negative input is shown as 00:00.
        if (second < 0) {
            second = 0;
        }
        // Example: 3725 gives hour 1, minute 2, sec 5, so "01:02:05"; 125 gives hour 0, so
        // "02:05".
        int hour = second / 3600;
        int minute = second % 3600 / 60;
        int sec = second % 60;
        if (hour > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, sec);
        }
        return String.format(Locale.US, "%02d:%02d", minute, sec);
    }

    /**
     * 毫秒数转为 mm:ss，超过一小时为 HH:mm:ss
     */
    public static String time2String1(int millisecond) {
        // Integer division drops the part under one second, so 1999 ms shows as "00:01".
        return time2String(millisecond / 1000);
    }

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm
     */
    public static String time2String3(long millisecond) {
        return format("yyyy-MM-dd HH:mm", millisecond);
    }

    /**
     * 毫秒时间戳转为 yyyy-MM-dd
     */
    public static String time2String4(long millisecond) {
        return format("yyyy-MM-dd", millisecond);
    }

    /**
     * 毫秒时间戳转为 M月d日
     */
    public static String time2MD(long millisecond) {
        return format("M月d日", millisecond);
    }

    /**
     * 毫秒时间戳转为 MM-dd（年份另行显示）
     */
    public static String time2MD2(long millisecond) {
        return format("MM-dd", millisecond);
    }

    private static String format(String pattern, long millisecond) {
        // A new SimpleDateFormat per call means no instance is shared between threads, since the
        // class is not thread-safe. The device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millisecond));
    }

    /**
     * 阿拉伯数字转中文数字，如 1→一，10→十，23→二十三；100及以上原样返回
     */
    public static String ToCH(int number) {
        // Negative numbers and numbers of 100 or more come back as plain digits.
        if (number < 0 || number >= 100) {
            return String.valueOf(number);
        }
        if (number < 10) {
            return CH_NUMBERS[number];
        }
        int tens = number / 10;
        int ones = number % 10;
        // Example: 23 gives tens 2 and ones 3, so 二十三. For 10, the leading 一 and the trailing zero
        // are both dropped, giving 十. 30 gives 三十.
        return (tens == 1 ? "" : CH_NUMBERS[tens]) + "十" + (ones == 0 ? "" : CH_NUMBERS[ones]);
    }

    /**
     * 保留两位小数（四舍五入），如 9.9→"9.90"
     */
    public static String doubleTransform(double value) {
        // NaN and infinity have no BigDecimal form, so they are returned as text.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // Going through String.valueOf uses the shortest decimal form of the double, so 2.675
        // rounds half up to "2.68". toPlainString keeps an exponent out of the result.
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
