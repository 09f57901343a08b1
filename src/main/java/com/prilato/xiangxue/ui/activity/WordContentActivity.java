/*
 * Shows an H5 page in a WebView and turns events sent from the page through Jockey into native
 * actions. The URL is the "path" extra with "&id=" and the current item id appended, and a
 * "type=app" cookie is set for it before each load. Page events can finish the screen with an
 * agree/disagree result, open comment, complaint or payment screens, or raise a confirm dialog for
 * publish, unpublish or delete. A publish change posts to the server, takes the new id from
 * "lastid" and reloads. A delete closes the screen on success. Returning from comments or payment
 * with RESULT_OK also reloads. When no id was passed it is -1, and the item-specific handlers then
 * do nothing.
 */
package com.prilato.xiangxue.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyHandler;
import com.jockeyjs.JockeyImpl;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.more.ShowPaymentActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 写文点击加载h5页面
 */
public class WordContentActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private Jockey jockey;
    private String path;
    private String price;
    private String title;
    /**
     * -1 when the "id" extra is missing, which blocks the comment, delete, publish, complaint and
     * buy handlers. After a publish change it is replaced by the server's "lastid".
     */
    private int id;  //传过来的对象的id
    /**
     * Request codes for the payment and comment screens. onActivityResult reloads the page for
     * either one.
     */
    private static final int PAY_REQUEST_CODE = 1601;
    private static final int COMMENT_CODE = 1503;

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
        // One shared default Jockey instance is bound to this WebView. The handlers registered in
        // initEvent are keyed by the event names the page sends.
        jockey = JockeyImpl.getDefault();
        jockey.configure(webView);
        initData();
    }

    /**
     * @desc 初始化数据
     */
    private void initData() {
        path = getIntent().getStringExtra("path");
        price = getIntent().getStringExtra("price");
        title = getIntent().getStringExtra("title");
        id = getIntent().getIntExtra("id", -1);
        loadUrl();
    }

    /**
     * @desc 加载Url地址
     */
    private void loadUrl() {
        // The id is added with "&", so path is expected to already carry a query string. Example:
        // path "…/detail?x=1" with id 42 gives "…/detail?x=1&id=42". The cookie is set for this
        // exact URL before loadUrl so the first request can carry it.
        synCookies(this, path + "&id=" + id);
        // Settings are applied on every call, including each reload after a publish change or a
        // returning result.
        webView.getSettings().setAllowFileAccess(true); //允许访问本地文件
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl(path + "&id=" + id);
        LogUtils.e(TAG, "path=" + path + "&id=" + id);
    }

    /**
     * Static helper: it enables cookies, reads any existing cookie only to log whether one exists,
     * writes "type=app" for the URL, and then syncs the cookie store.
     */
    public static void synCookies(Context context, String url) {
        // createInstance must run before CookieSyncManager.getInstance(), which is used below for
        // sync.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = CookieManager.getInstance().getCookie(url);
        LogUtils.e(TAG, "synCookies hasCookie=" + (cookie != null));
        cookieManager.setCookie(url, "type=app");
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void initEvent() {

        jockey.on("backway", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                LogUtils.e(TAG, "backway...");
                finish();
            }
        });

        jockey.on("disagreebutton", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                LogUtils.e(TAG, "disagreebutton...");
                // Both the agree and disagree events finish with RESULT_OK. The caller tells them
                // apart only by the boolean "isCheck" extra.
                Intent intent = new Intent();
                intent.putExtra("isCheck", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        jockey.on("agreebutton", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                LogUtils.e(TAG, "agreebutton...");
                Intent intent = new Intent();
                intent.putExtra("isCheck", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        jockey.on("andView", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Comments are opened for a result, so a RESULT_OK return reloads this page.
                if (id != -1) {
                    Intent commentIntent = new Intent(WordContentActivity.this, AllCommentActivity.class);
                    commentIntent.putExtra("id", id);
                    startActivityForResult(commentIntent, COMMENT_CODE);
                }
            }
        });

        jockey.on("editBtn", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Toast.makeText(WordContentActivity.this, "该类型单品不支持移动端编辑，如您需要修改请在电脑上操作！", Toast.LENGTH_SHORT).show();
            }
        });

        jockey.on("delBtn", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // The page sends "key" as a string. "1" gets a warning that deleting will also
                // unpublish, and any other value gets a plain delete prompt. Both use originate 2.
                String publish = (String) payload.get("key");
                LogUtils.e(TAG, "publish=" + publish + " id=" + id);
                if (id != -1) {
                    switch (publish) {
                        case "1":
                            showDialog(id, "删除该单品后,该单品将直接下架,是否确定?", 2);
                            break;
                        default:
                            showDialog(id, "确定直接删除该单品吗?", 2);
                            break;
                    }
                }
            }
        });

        jockey.on("upBtn", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (id != -1) {
                    // originate 0 maps to publishing and 1 to unpublishing in showDialog.
                    showDialog(id, "确定上架?", 0);
                }
            }
        });

        jockey.on("downBtn", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (id != -1) {
                    showDialog(id, "确定下架?", 1);
                }
            }
        });

        jockey.on("complaint", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (id != -1) {
                    Intent intent = new Intent(WordContentActivity.this, ComplaintActivity.class);
                    // The complaint screen gets the id as a string, unlike the comment and payment
                    // screens, which get an int.
                    intent.putExtra("id", id + "");
                    startActivity(intent);
                }
            }
        });

        jockey.on("buyBtn", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                if (id != -1) {
                    Intent payment = new Intent(WordContentActivity.this, ShowPaymentActivity.class);
                    payment.putExtra("id", id);
                    payment.putExtra("price", price);
                    payment.putExtra("title", title);
                    // The extras price and title are forwarded unchanged from this screen's own
                    // intent, with a fixed type 6.
                    payment.putExtra("type", 6);
                    startActivityForResult(payment, PAY_REQUEST_CODE);
                }
            }
        });

        // Page start shows the loading indicator and page finish hides it. The other overrides
        // only call super.
        jockey.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("print", "onPageFinished...");
                cancelLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("print", "onPageStarted...");
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * @param id        单品id
     * @param content   内容
     * @param originate 0:上架 1:下架 2:删除
     * @desc 弹窗
     */
    private void showDialog(int id, String content, int originate) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so only the cancel or confirm view can close the dialog.
        dialogBuilder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        dialogBuilder.setCancelable(false);
        // show() runs before the findViewById calls because the dialog's views exist only once it
        // is shown.
        AlertDialog dialog = dialogBuilder.show();
        TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView enterTv = (TextView) dialog.findViewById(R.id.enterTv);
        // The id is kept on the confirm view's tag and read back in its click handler. originate
        // is captured from the method parameter.
        enterTv.setTag(id);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                // 0 publishes, 1 unpublishes and 2 deletes. Any other value only closes the
                // dialog.
                switch (originate) {
                    case 0:
                        upAndDownFrame(id + "", true);
                        break;
                    case 1:
                        upAndDownFrame(id + "", false);
                        break;
                    case 2:
                        deleteWritting(id);
                        break;
                    default:
                        break;
                }
                // The request runs asynchronously, so the dialog closes at once without waiting
                // for the reply.
                dialog.dismiss();
            }
        });
    }

    /**
     * @param isUp true:上架 false:下架
     * @desc 上架、下架
     */
    private void upAndDownFrame(String id, boolean isUp) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", id);
        if (isUp) {
            // The server gets "1" to publish and "2" to unpublish.
            params.put("publish", "1");
        } else {
            params.put("publish", "2");
        }
        RequestUtil.upOrDownFrame(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "upOrDownFrame=" + object);
                try {
                    JSONObject jsonObject = new JSONObject("" + object);
                    if (jsonObject.has("code")) {
                        switch (jsonObject.getInt("code")) {
                            case 1000:
                                Toast.makeText(WordContentActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
                                // The id is replaced before loadUrl so the reload uses the
                                // server's new id. If "lastid" is absent, getInt throws after the
                                // toast has shown and the page is not reloaded.
                                WordContentActivity.this.id = jsonObject.getInt("lastid");
                                loadUrl();//重新加载页面
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request shows nothing and leaves the page as it was.
            @Override
            public void error(String msg) {

            }
        }, params, IcApi.UP_OR_DOWN);
    }

    /**
     * @param id 单品id
     * @desc 请求文折对象删除接口
     */
    private void deleteWritting(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", "" + id);
        RequestUtil.deleteWritting(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "deleteWritting=" + object);
                try {
                    JSONObject jsonObject = new JSONObject("" + object);
                    if (jsonObject.has("code")) {
                        switch (jsonObject.getInt("code")) {
                            case 1000:
                                Toast.makeText(WordContentActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                // Closes without setResult, so the caller gets the default
                                // cancelled result.
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {

            }
        }, params, IcApi.DELETE_WRITTING);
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
    protected void onResume() {
        super.onResume();
        // MobclickAgent resume and pause are paired per lifecycle so the analytics session matches
        // the time this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv://返回键
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads. Both codes reload the same URL with the current id so the page
        // shows the new comments or purchase state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case COMMENT_CODE:
                    loadUrl();
                    break;
                case PAY_REQUEST_CODE:
                    loadUrl();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
