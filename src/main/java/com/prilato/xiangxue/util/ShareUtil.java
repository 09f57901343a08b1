/*
 * Shares a page as plain text through the system chooser after asking the server for share copy.
 * getShareContent sends the saved login token and the content type through RequestUtil; on success
 * it takes the copy from the JSON reply. Both the success and the error callback call share, so
 * the chooser opens even when the copy cannot be fetched.
 */
package com.prilato.xiangxue.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享：先向服务器取分享文案，再通过系统分享面板分享
 */
public class ShareUtil {

    private static final String TAG = "ShareUtil";

    /**
     * 获取分享文案并分享
     *
     * @param url      分享的页面地址
     * @param title    分享标题
     * @param imageUrl 分享图片地址(系统分享面板只分享文字，不带图片)
     * @param typeStr  分享内容类型(2课程 3项目 5测评结果)
     */
    public static void getShareContent(final Context context, final String url, final String title,
                                       final String imageUrl, String typeStr) {
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The saved login token, with "" passed as the default.
        params.put("token", SaveUtil.getString(context, "login_msg", "token", ""));
        params.put("type", typeStr);
        RequestUtil.getShareContent(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getShareContent..." + object);
                String content = null;
                try {
                    // Concatenating with "" turns a null reply into "null", which fails to parse,
                    // so content stays null and sharing still goes ahead.
                    JSONObject root = new JSONObject(object + "");
                    // Only code 1000 counts; "data" may be an object with "content" or a plain
                    // string, so {"code":1000,"data":{"content":"X"}} and {"code":1000,"data":"X"}
                    // both give X.
                    if (root.optInt("code") == 1000) {
                        JSONObject data = root.optJSONObject("data");
                        content = data != null ? data.optString("content", null) : root.optString("data", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                share(context, url, title, content);
            }

            @Override
            public void error(String errorMsg) {
                // 取不到文案时仍分享标题和链接
                share(context, url, title, null);
            }
        }, params, IcApi.GET_SHARE_CONTENT);
    }

    private static void share(Context context, String url, String title, String content) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title).append('\n');
        }
        if (!TextUtils.isEmpty(content)) {
            text.append(content).append('\n');
        }
        text.append(url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Starting an activity from a non-Activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
