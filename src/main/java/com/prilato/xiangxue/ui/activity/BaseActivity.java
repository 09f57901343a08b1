/*
 * Two-step Android screens share this base class: a subclass calls nothing itself, and the base
 * onCreate drives setup through abstract hooks in a fixed order: chanageBar,
 * setContentView(getLayoutRes()), initStatusBar (only on API 19+), then initView and initEvent. It
 * also provides shared helpers. toLogin and onActivityResult together report the login screen's
 * outcome through onLoginResult. showLoading and cancelLoading share the single loadingDialog
 * field. toastErrorMsg shows a server "msg" field as a Toast.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilato.xiangxue.LearnApplication;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.util.NetWorkState;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by every subclass; onCreate overwrites it with the simple
     * class name of whichever activity was created last.
     */
    protected static String TAG = "BaseActivity";
    private ViewGroup decorView;
    private int top_color;
    private Dialog loadingDialog;
    /**
     * Request code sent by toLogin and matched in onActivityResult; subclasses that start other
     * screens for a result must use different codes so they are not taken for login results.
     */
    public static final int LOGIN_CODE = 1000;
    protected Toolbar toolbar;
    protected TopBarColorSetUtils topBarutils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so anything a subclass changes on the window here happens
        // before the layout exists.
        chanageBar();
        setContentView(getLayoutRes());
        // The translucent-status flag and the subclass's status-bar drawing happen together, and
        // only on API 19 and up; on older devices initStatusBar is never called.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏
            initStatusBar();
        }

        // getActivity must already return a value here; the subclasses shown return this.
        TAG= getActivity().getClass().getSimpleName();
        initView(savedInstanceState);
        initEvent();
    }

    protected abstract void initStatusBar();

    public abstract void chanageBar();

    @LayoutRes
    public abstract int getLayoutRes();

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the foreground, it broadcasts the current connectivity on
        // EventBus and records this activity as LearnApplication.topActivity.
        EventBus.getDefault().post(new NetStateEvent(NetWorkState.isNetworkConnected(BaseActivity.this), false));
        LearnApplication.topActivity = getActivity();
    }

    public abstract Activity getActivity();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initEvent();
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 跳转到登陆页面
     */
    protected void toLogin() {
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(loginIntent, LOGIN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored here; for a login result, RESULT_OK maps
        // to true and a cancel or any other result code maps to false.
        if (requestCode == LOGIN_CODE) {
            if (resultCode == RESULT_OK) {
                onLoginResult(true);
            } else {
                onLoginResult(false);
            }
        }
    }

    protected abstract void onLoginResult(boolean loginSuccess);

    /**
     * 如果返回数据中带有非空的msg字段，则以Toast显示
     */
    protected void toastErrorMsg(JSONObject root) {
        // A null root, a missing "msg" key or an empty msg all show nothing; a getString failure
        // is printed rather than thrown.
        if (root != null) {
            if (root.has("msg")) {
                String msg = null;
                try {
                    msg = root.getString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 显示加载对话框
     */
    protected Dialog showLoading() {
        // Dismisses any dialog still showing first, so the field only ever refers to the one
        // dialog on screen.
        cancelLoading();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.loading_layout, null);
        // Only the dialog_view layout from the inflated tree becomes the dialog content.
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        ImageView loadingIv = (ImageView) v.findViewById(R.id.imageIv);

        // Load the animation like this
        Animation rotateAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.rotate_animation);
        loadingIv.startAnimation(rotateAnimation);
        // 全屏显示的Dialog
        loadingDialog = new Dialog(getActivity(), R.style.WhiteDialogStyle);
        loadingDialog.setContentView(layout);
        // The back key can still cancel the dialog even though touches outside it are ignored.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕无效(Touch outside has no effect)

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Does nothing if showLoading was never called or the dialog is already hidden; the field
     * keeps pointing at the dismissed dialog.
     */
    protected void cancelLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
