/*
 * Hosts a web page in a WebView and wires it to the native side through Jockey. initView
 * configures Jockey on the WebView and loads the page. initEvent then registers the handlers and
 * the page client, so it relies on jockey having been set. Each page load shows the loading dialog
 * from start to finish.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyHandler;
import com.jockeyjs.JockeyImpl;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

import java.util.Map;

/**
 * Shows the H5 page at the "path" extra (about us, FAQ answers, the service agreement). The page
 * talks back through Jockey: "backway" closes it, and the agreement's "agreebutton" and
 * "disagreebutton" return RESULT_OK with "isCheck" true or false.
 */
public class LoadH5Activity extends BaseActivity {

    private WebView webView;
    private Jockey jockey;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_load_h5;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webView);
        jockey = JockeyImpl.getDefault();
        // Configured before loadUrl, so the bridge exists before the page runs.
        jockey.configure(webView);
        // Pages that declare no charset are decoded as UTF-8.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        String path = getIntent().getStringExtra("path");
        LogUtils.e(TAG, "path=" + path);
        webView.loadUrl(path);
    }

    @Override
    public void initEvent() {
        jockey.on("backway", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                finish();
            }
        });
        jockey.on("agreebutton", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                setAgreement(true);
            }
        });
        jockey.on("disagreebutton", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                setAgreement(false);
            }
        });
        // Set through jockey rather than on webView, because configure gave the WebView Jockey's
        // own client, and setting another client on the WebView would replace it.
        jockey.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including links followed inside the page, shows the dialog;
                // onPageFinished closes it.
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                cancelLoading();
                super.onPageFinished(view, url);
            }
        });
    }

    private void setAgreement(boolean isCheck) {
        Intent intent = new Intent();
        intent.putExtra("isCheck", isCheck);
        // Both choices return RESULT_OK, so the caller tells agree from disagree by isCheck alone,
        // while a plain back press leaves RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the WebView first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    protected void onDestroy() {
        // The page may still be loading when the activity ends, which would leave the dialog up.
        cancelLoading();
        super.onDestroy();
    }
}
