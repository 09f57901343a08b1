/*
 * Base of the app's fragment pages: it keeps the host activity and the inflated root for
 * subclasses and owns one loading dialog. Besides the page template, it offers helpers that pad a
 * status bar, show a loading spinner, toast the msg of a server reply and open login for a result.
 * The loading dialog is closed again when the view is destroyed.
 */
package com.prilato.xiangxue.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template for pages. onCreateView inflates getLayoutId() into root, then runs initViews,
 * initEvents and initData, in that order. It does not register with EventBus: pages that listen
 * register themselves.
 */
public abstract class BaseFragment extends Fragment {

    protected View root;
    protected Activity mActivity;
    private Dialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast fails. It is kept here so that helpers and
        // subclasses can reach the host after attach.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to container
        // itself. root is set before the init steps so they can find views in it.
        root = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initEvents();
        initData();
        return root;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initData();

    /**
     * Puts a bar of the status bar's height and the given colour at the top of root (a vertical
     * LinearLayout), since BaseActivity draws content under a translucent status bar from API 19.
     */
    protected View addStatusBar(int color) {
        if (Build.VERSION.SDK_INT < 19) {
            // Callers get null below API 19 and must check for it before using the bar.
            return null;
        }
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the platform has no such dimen, the bar is 0 px tall and takes no room.
        int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        View statusView = new View(mActivity);
        statusView.setBackgroundColor(color);
        ((LinearLayout) root).addView(statusView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        return statusView;
    }

    /**
     * 显示加载对话框
     */
    protected Dialog showLoading() {
        // Dismisses any earlier dialog first, since once the field is overwritten that dialog
        // could never be closed.
        cancelLoading();
        View v = LayoutInflater.from(mActivity).inflate(R.layout.loading_layout, null);
        View layout = v.findViewById(R.id.dialog_view);
        ImageView loadingIv = (ImageView) v.findViewById(R.id.imageIv);
        loadingIv.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_animation));
        loadingDialog = new Dialog(mActivity, R.style.WhiteDialogStyle);
        loadingDialog.setContentView(layout);
        // Back closes the dialog; a touch outside it does not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }

    protected void cancelLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 如果返回数据中带有非空的msg字段，则以Toast显示
     */
    protected void toastErrorMsg(JSONObject root) {
        // mActivity is null before the first attach, when no toast can be shown.
        if (root != null && root.has("msg") && mActivity != null) {
            try {
                String msg = root.getString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转到登陆页面
     */
    protected void toLogin() {
        Intent loginIntent = new Intent(mActivity, LoginActivity.class);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under LOGIN_CODE, the code BaseActivity defines.
        startActivityForResult(loginIntent, BaseActivity.LOGIN_CODE);
    }

    @Override
    public void onDestroyView() {
        // A dialog left showing would leak the window of a page that is gone.
        cancelLoading();
        super.onDestroyView();
    }
}
