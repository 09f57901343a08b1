/*
 * Lists the comments on one content item, whose id arrives in the intent extra "id", and lets the
 * user post a new comment. getContentForpage requests one page at a time: pull-down reloads page 1
 * and pull-up loads the next. The shared page field records the last page requested, and the
 * callbacks roll it back when a request fails. The input box is a bottom PopupWindow whose send
 * button calls sendComment; on success that reloads page 1 and sets RESULT_OK. When the extra is
 * missing (-1), no adapter is created, nothing loads and the input click is ignored.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ContentCommentListBean;
import com.prilato.xiangxue.ui.adapter.CommentListViewAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AllCommentActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private CommentListViewAdapter adapter;
    private PullToRefreshView refreshView;
    /**
     * Last page requested; the footer listener increments it before a request, and code 1014 or a
     * request error decrements it.
     */
    private int page;
    private TextView inputCommentTv;
    /**
     * -1 means no content id was supplied; every request path checks this before using it.
     */
    private int id;
    private RelativeLayout noCourseLayout;
    private TextView comment_countTv;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_all_comment;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.listView);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        inputCommentTv = (TextView) findViewById(R.id.inputCommentTv);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        comment_countTv = (TextView) findViewById(R.id.comment_countTv);

        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.inputCommentTv).setOnClickListener(this);

        initData();
    }

    private void initData() {
        // Without the extra, adapter stays null and no request is made.
        id = getIntent().getIntExtra("id", -1);
        if (id != -1) {
            adapter = new CommentListViewAdapter(this, null);
            listView.setAdapter(adapter);
            getContentForpage(1);
            showLoading();
        }
    }

    private void getContentForpage(int page) {
        // Stores the requested page so the footer listener can step from it; the callbacks below
        // read the parameter page, not this field.
        this.page = page;
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content_id", id + "");
        params.put("page", page + "");
        RequestUtil.getCommentList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // Both header and footer spinners are stopped whichever gesture started the
                // request, and before parsing, so they stop even when the body is not valid JSON.
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                cancelLoading();
                LogUtils.e(TAG, "getCommentList..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                // Only page 1 clears the existing items; later pages are handed to
                                // setData without clearing.
                                if (page == 1 && adapter != null) {
                                    adapter.clear();
                                }
                                Gson gson = new Gson();
                                // The same body is parsed a second time with Gson to build the
                                // typed bean, since root was only used to read the code.
                                ContentCommentListBean contentCommentListBean = gson.fromJson(object + "", ContentCommentListBean.class);
                                initComment(contentCommentListBean);
                                break;
                            case 1014:
                                // This rolls back without a lower bound. For example, if a pull-up
                                // from page 2 requests page 3 and gets 1014, the field returns to
                                // 2 and the next pull-up asks for 3 again. If a page 1 request
                                // gets 1014, the field becomes 0 and the next pull-up asks for
                                // page 1.
                                AllCommentActivity.this.page--;
                                toastErrorMsg(root);
                                break;
                            case 1026:
                                // The empty-state layout is shown without clearing the adapter, so
                                // earlier items stay in the list behind it.
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                toastErrorMsg(root);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the spinners and the loading indicator were
                    // already dismissed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // Rollback happens only for pages above 1, so a failed page 1 request leaves the
                // field at 1. For example, a pull-up from page 1 requests page 2, and on failure
                // the field goes back to 1.
                if (page > 1) {
                    AllCommentActivity.this.page--;
                }
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
                cancelLoading();
                Toast.makeText(AllCommentActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_ARTICLE_COMMENT);
    }

    private void initComment(ContentCommentListBean contentCommentListBean) {
        // A null bean is ignored, leaving both the list and the count unchanged.
        if (contentCommentListBean != null) {
            adapter.setData(contentCommentListBean.getList());
            // The total comes from getNum, not from the list size, so it can differ from the
            // number of rows shown.
            comment_countTv.setText(contentCommentListBean.getNum() + " ");
        }

    }

    @Override
    public void initEvent() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getContentForpage(1);
            }
        });

        refreshView.setOnFooterRefreshListener((new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The field is advanced before the request; the failure branches in the callback
                // undo this so a retry asks for the same page.
                page++;
                getContentForpage(page);
            }
        }));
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.inputCommentTv:
                // Without a valid content id the popup never opens.
                if (id != -1) {
                    showCommentLayout(id);
                }
                break;
            default:
                break;
        }

    }


    /**
     * The id parameter shadows the field but always receives the field's value from onClick.
     */
    private void showCommentLayout(int id) {
        View contentView = getLayoutInflater().inflate(R.layout.comment_input_layot, null);

        final EditText inputCommentEt = (EditText) contentView.findViewById(R.id.inputCommentEt);
        final View bgView = contentView.findViewById(R.id.bgView);
        final Button sendBtn = (Button) contentView.findViewById(R.id.sendBtn);
        // The popup is created focusable so the EditText inside it can take keyboard input.
        final PopupWindow window = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg));
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);
        // bgView acts as a tap-to-close area over the rest of the popup.
        bgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = inputCommentEt.getText().toString();
                // TextUtils.isEmpty only rejects null or zero-length text, so a comment made only
                // of spaces is still sent.
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(AllCommentActivity.this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(str, id, window);
                }
            }
        });
        // Show the soft keyboard once the popup has been laid out
        final Timer timer = new Timer();
        // The task runs on the Timer's own thread after 300 ms, so the focus and keyboard calls
        // are posted back to the UI thread.
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling inside the task makes this a one-shot timer and lets its background
                // thread end.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputCommentEt.setFocusable(true);
                        inputCommentEt.setFocusableInTouchMode(true);
                        inputCommentEt.requestFocus();
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.showSoftInput(inputCommentEt, 0);
                    }
                });
            }
        }, 300);

    }

    /**
     * On code 1000 it closes the popup, reloads page 1 so the new comment appears and the count
     * updates, and sets RESULT_OK. Any other code, or a body that is not JSON, leaves the popup
     * open with the typed text and shows nothing to the user.
     */
    private void sendComment(String str, int id, final PopupWindow window) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content_id", "" + id);
        params.put("content", str);
        RequestUtil.sendArticleComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                // The user may already have closed the popup through bgView while
                                // the request was pending, hence the isShowing check.
                                if (window != null && window.isShowing()) {
                                    window.dismiss();
                                }
                                getContentForpage(1);
                                // RESULT_OK stays set for the rest of this screen's life, so the
                                // caller sees it even if the user later leaves with back.
                                setResult(RESULT_OK);
                                Toast.makeText(AllCommentActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // The popup is left open on a transport error so the text can be sent again.
                Toast.makeText(AllCommentActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.SEND_ARTICLE_COMMENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
