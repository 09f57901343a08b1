/*
 * Checks the server for a newer app version, asks the user to upgrade, downloads the new APK and
 * opens the system installer. versionCheck sends the local version code and reads the reply; for a
 * higher server code it calls showWindow, whose update button calls startUpdate, which hands a
 * download listener to RequestUtil. For an optional upgrade the dialog closes and progress appears
 * in a notification; for a forced one the dialog stays open and fills its own progress bar. The
 * static notification and nManager are set in startUpdate and then read by the listener callbacks,
 * so they hold whichever download was started most recently.
 */
package com.prilato.xiangxue.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.MainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级
 */
public class VersionUpdate {

    /**
     * Created only for optional upgrades and always posted under id 100001, so each later notify
     * call replaces the same notification instead of adding another.
     */
    private static Notification notification;
    private static NotificationManager nManager;

    /**
     * 进行版本检测
     *
     * @param context 上下文
     * @param isOpen  为true时不提示当前已是最新版本
     */
    public static void versionCheck(final Context context, final boolean isOpen) {
        // Sent to the server as "versioncode" and compared below against the server's code, so the
        // same value drives both the request and the decision.
        final int localVersionCode = Util.getVersionCode(context);
        Map<String, String> params = new HashMap<>();
        params.put("versioncode", localVersionCode + "");
        RequestUtil.getCurrVersion(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e("Util", "getCurrVersion..." + object);
                JSONObject jsonObject = null;
                try {
                    // The response object is turned into a string by concatenation before parsing;
                    // malformed JSON lands in the catch below and shows the failure toast.
                    jsonObject = new JSONObject(object + "");
                    Util.toastErrorMsg(jsonObject, context);
                    // -2 stands for a reply with no "code" key; no case matches it, so the check
                    // then ends without any message.
                    int code = -2;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    // Only 1000 is handled; any other code ends the check silently.
                    switch (code) {
                        case 1000:
                            JSONObject data = jsonObject.getJSONObject("data");
                            String newVersioncodeStr = data.getString("versioncode");
                            // The server sends the version code as a string; a non-numeric value
                            // throws NumberFormatException, which the JSONException catch below
                            // does not handle.
                            int newVersioncode = Integer.parseInt(newVersioncodeStr);
                            // Example: local 12 and server "13" opens the upgrade dialog; server
                            // "12" or lower goes to the up-to-date branch.
                            if (newVersioncode > localVersionCode) {
                                // 表示有需要更新的版本
                                // 获取版本名称
                                String newVersionname = data.getString("versionname");
                                // 获取备注
                                String remarkStr = data.getString("remark");
                                // 获取文件路径
                                final String filepathStr = data.getString("filepath");
                                // A "must" value other than 0 or 1 shows no dialog at all.
                                int must = data.getInt("must");
                                switch (must) {
                                    case 0:// 0表示不是强制升级,可取消
                                        showWindow(context, newVersionname, remarkStr, filepathStr, false);
                                        break;
                                    case 1:// 1表示强制升级,不可取消
                                        showWindow(context, newVersionname, remarkStr, filepathStr, true);
                                        break;
                                }
                            } else {
                                // With isOpen true the up-to-date toast is suppressed, so the
                                // check can run quietly, for example when the app starts.
                                if (!isOpen) {
                                    if (context != null) {
                                        Toast.makeText(context, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (context != null) {
                        Toast.makeText(context, "版本检查失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(context, "版本检查失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.VERSION_CHECK);
    }

    /**
     * 显示升级提示弹框
     *
     * @param context        上下文
     * @param newVersionname 新版本名称
     * @param remarkStr      升级备注
     * @param filepathStr    文件路径
     * @param isMust         是否必须升级
     */
    private static void showWindow(final Context context, final String newVersionname, final String remarkStr, final String filepathStr, final boolean isMust) {
        // With a null context nothing is shown and no download can start.
        if (context != null) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            View view = View.inflate(context, R.layout.app_update_dialog_layout, null);
            builder.setView(view);
            // Not cancelable, so back and outside touches do nothing; the dialog closes only
            // through the cancel button, which forced upgrades hide, or through the update button.
            builder.setCancelable(false);
            // show() both builds and displays the dialog and returns it, so the click listeners
            // below can dismiss it.
            final android.support.v7.app.AlertDialog showDialog = builder.show();

            float density = context.getResources().getDisplayMetrics().density;
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;

            // 320 dp converted to pixels; at density 2 this is 640 px.
            final float dialogOut = 320 * density;


            TextView updataContentTv = (TextView) view.findViewById(R.id.updateContentTv);
            TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
            Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
            final Button updateBtn = (Button) view.findViewById(R.id.updateBtn);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            if (isMust) {
                cancelBtn.setVisibility(View.GONE);
            }

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog.dismiss();
                }
            });

            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A forced upgrade keeps the dialog open and swaps the button for the progress
                    // bar that the download listener fills. An optional one closes the dialog, and
                    // its progress goes to the notification.
                    if (isMust) {
                        updateBtn.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        showDialog.dismiss();
                    }
                    startUpdate(context, filepathStr, isMust, progressBar);
                }
            });

            titleTv.setText("享学" + newVersionname + "版本升级通知");
            updataContentTv.setText("" + remarkStr);

            RelativeLayout showLayout = (RelativeLayout) view.findViewById(R.id.showLayout);

            // Remarks of up to 70 characters get a fixed 320 dp body; longer ones get three
            // quarters of the screen height, e.g. 1920 px gives 1440 px. A null remark is shown as
            // the four characters "null".
            if (updataContentTv.getText().length() <= 70) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) dialogOut);
                showLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (heightPixels * 3.0 / 4.0));
                showLayout.setLayoutParams(params);
            }

        }
    }

    /**
     * 开始升级任务
     *
     * @param context   上下文
     * @param updateUrl 升级文件地址
     * @param isMust    是否必须升级
     * @param progressBar 下载进度条
     */
    private static void startUpdate(final Context context, String updateUrl, final boolean isMust, final ProgressBar progressBar) {
        // 判断网络选项
        int netype = NetWorkState.GetNetype(context);
        // Network types 1, 2 and 3 all start the download, -1 shows the connect-first toast, and
        // any other value does nothing.
        switch (netype) {
            case 1:
            case 2:
            case 3:
                if (!isMust) {
                    nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notification = new Notification(R.drawable.xiang_xue_icon, "享学就学正在下载0%", System.currentTimeMillis());
                    // notification里面的contentView
                    notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
                    notification.contentView.setTextViewText(R.id.progressTv, "享学就学正在下载0%");
                    Intent notificationIntent = new Intent(context, MainActivity.class);
                    // While the download runs, tapping the notification opens MainActivity.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                    notification.contentIntent = contentIntent;
                    nManager.notify(100001, notification);
                }
                RequestUtil.getNewVersionApk(new LearnTask.IDownloadListener() {

                    // Starts at 0 for each download, so the first whole-number percentage above 0
                    // triggers a notification update.
                    private int lastProgress;

                    @Override
                    public void start() {
                    }

                    @Override
                    public void upgradeProgress(float progress, String lastFileName) {
                        LogUtils.e("Util", "upgradeProgress..." + progress);
                        // Truncated toward zero, so 42.7 is shown as 42.
                        int currProgress = (int) progress;
                        if (isMust) {
                            if (progressBar != null) {
                                progressBar.setProgress(currProgress);
                            }
                        } else {
                            // The notification is re-posted only when the whole-number percent
                            // changes, e.g. callbacks at 42.1 and 42.9 give a single update.
                            if (currProgress != lastProgress) {
                                if (notification != null && notification.contentView != null && nManager != null) {
                                    notification.contentView.setTextViewText(R.id.progressTv, "享学就学正在下载" + (int) progress + "%");
                                    nManager.notify(100001, notification);
                                }
                            }

                        }
                        lastProgress = (int) progress;
                    }

                    @Override
                    public void completed(File file) {
                        // The installer opens as soon as the file arrives in both modes. For
                        // optional upgrades the notification is also changed so that tapping it
                        // opens the installer again.
                        installApk(context, file);
                        if (!isMust) {
                            Intent i = new Intent();
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setAction("android.intent.action.VIEW");
                            i.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            PendingIntent pintent = PendingIntent.getActivity(
                                    context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);
                            notification.contentIntent = pintent;
                            // Plain assignment replaces any earlier flags; AUTO_CANCEL removes the
                            // notification once it is tapped.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            // 更改通知的文本显示内容
                            notification.contentView.setTextViewText(R.id.progressTv, "下载完成,点击安装");
                            nManager.notify(100001, notification);
                        }

                    }

                    @Override
                    public void error(String msg) {
                        // Called on the download thread; views and toasts are changed on the main one.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                                // A forced upgrade resets and hides the bar and shows the update
                                // button again so the user can retry; an optional one removes the
                                // notification.
                                if (isMust) {
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                        progressBar.setVisibility(View.GONE);
                                        // The listener only holds the progress bar, so the update
                                        // button is found through the dialog's root view that both
                                        // share.
                                        View updateBtn = progressBar.getRootView().findViewById(R.id.updateBtn);
                                        if (updateBtn != null) {
                                            updateBtn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if (nManager != null) {
                                    nManager.cancel(100001);
                                }
                            }
                        });
                    }
                }, updateUrl);
                break;
            case -1:// 没有网络
                Toast.makeText(context, "请先连接网络", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 安装apk
     *
     * @param context 上下文
     * @param file    安装包文件
     */
    public static void installApk(Context context, File file) {
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an Activity;
        // the APK MIME type sends the file URI to the package installer.
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("android.intent.action.VIEW");
        i.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }
}
