/*
 * Colours the status bar area. createStatusView puts a tagged View, one status bar high, at the
 * top of the window's DecorView. Later calls reuse that view and only change its colour. It then
 * makes the first content child fit system windows, so the content starts below the coloured view.
 * The height comes from the platform's status_bar_height dimension.
 */
package com.prilato.xiangxue.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：BaseActivity 设置了 FLAG_TRANSLUCENT_STATUS 后，
 * 在状态栏位置放一个指定颜色的View，并让内容布局让出状态栏的高度
 */
public class TopBarColorSetUtils {

    /**
     * The tag lets a later call find the view already added, so repeated calls on one activity
     * change the colour instead of stacking another view.
     */
    private static final String STATUS_VIEW_TAG = "TopBarColorSetUtils.statusView";

    /**
     * 生成一个和状态栏大小相同的彩色View并加到DecorView上
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色值
     * @return 状态栏位置的View
     */
    public View createStatusView(Activity activity, int color) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View statusView = decorView.findViewWithTag(STATUS_VIEW_TAG);
        if (statusView == null) {
            statusView = new View(activity);
            statusView.setTag(STATUS_VIEW_TAG);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            params.gravity = Gravity.TOP;
            decorView.addView(statusView, params);
        }
        statusView.setBackgroundColor(color);

        // 设置根布局的参数，让内容从状态栏下方开始
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // If no content view is set yet, only the coloured view is placed and this step is
        // skipped.
        if (content != null && content.getChildCount() > 0) {
            View rootView = content.getChildAt(0);
            rootView.setFitsSystemWindows(true);
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).setClipToPadding(true);
            }
        }
        return statusView;
    }

    private int getStatusBarHeight(Activity activity) {
        // The system dimension is looked up by name. An id of 0 means it was not found, so the
        // height falls back to 0 and the coloured view has no height.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
