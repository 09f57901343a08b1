/*
 * Shows the user's own content in a paged, pull-to-refresh list with keyword search.
 * getContentForpage sends the token, the page number and an optional keyword to the server. A
 * code-1000 reply is parsed into MyReadBean and handed to the adapter, and a page-1 reply clears
 * the adapter first. Header pulls and searches reload page 1, footer pulls request the next page,
 * and the shared page field is rolled back when a page fails. Tapping a row opens a different
 * screen depending on the item's type string.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyReadBean;
import com.prilato.xiangxue.ui.adapter.MyReadListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我演讲的内容
 */

public class MyReadActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton deleteIv;
    private RelativeLayout noCourseLayout;
    private ListView listView;
    private PullToRefreshView refreshView;
    private MyReadListAdapter adapter;
    /**
     * Last page requested. The footer listener increments it before requesting, and a failed or
     * code-1014 reply decrements it, so the next footer pull asks for the same page again.
     */
    private int page;
    private EditText search_et;
    /**
     * Search keyword; null or empty means the request carries no keyword parameter. It is set by
     * the keyboard's search action and reset to null when the box is emptied.
     */
    private String keyWords = null;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_read;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        listView = (ListView) findViewById(R.id.listView);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        search_et = ((EditText) findViewById(R.id.search_ET));
        deleteIv = ((ImageButton) findViewById(R.id.deleteIv));
        deleteIv.setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // The adapter starts without data; rows arrive from the page-1 request made right after.
        adapter = new MyReadListAdapter(this, null);
        listView.setAdapter(adapter);
        getContentForpage(1);
    }

    private void getContentForpage(final int page) {

        // The page is stored in the field before the request, so the footer listener and the
        // rollback paths work from the latest page number.
        this.page = page;

        // Only a first-page load shows the loading indicator; later pages do not.
        if (page == 1) {
            showLoading();
        }
        Map<String, String> params = new HashMap<>();
        // A missing token is sent as an empty string.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("page", page + "");

        if (!TextUtils.isEmpty(keyWords)) {
            params.put("keyword", keyWords);
        }

        RequestUtil.getMyReadList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getMyReadList=" + object);

                // Both header and footer are completed whichever one started the request, so
                // neither is left refreshing.
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }

                // Loading is hidden before parsing, so a JSONException does not leave it showing.
                cancelLoading();

                try {
                    JSONObject jsonObject = new JSONObject(object + "");
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");

                        switch (code) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                // A page-1 reply replaces the list: the adapter is cleared before
                                // the new rows are set. Later pages go straight to setData.
                                if (page == 1 && adapter != null) {
                                    adapter.clear();
                                }
                                Gson gson = new Gson();
                                MyReadBean myReadBean = gson.fromJson(object + "", MyReadBean.class);
                                initContent(myReadBean);
                                break;

                            case 1014:
                                // The page counter rolls back by one. For example, after a footer
                                // pull from 2 to 3, a 1014 reply leaves it at 2, and the next pull
                                // asks for 3 again. The server's message is then shown.
                                MyReadActivity.this.page--;
                                toastErrorMsg(jsonObject);
                                break;

                            case 1026:
                                toastErrorMsg(jsonObject);
                                // This shows the empty-state layout; a later code-1000 reply hides
                                // it again.
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // Page 1 is left as it is; a failed page 3 returns the field to 2.
                if (page > 1) {
                    MyReadActivity.this.page--;
                }

                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }

                Toast.makeText(MyReadActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();

                cancelLoading();
            }
        }, params, IcApi.MY_READ_LIST);
    }

    private void initContent(MyReadBean myReadBean) {
        if (myReadBean != null && adapter != null) {
            adapter.setData(myReadBean.getList());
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

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The shared field is incremented first; for example, once pages 1 and 2 are
                // loaded, this requests page 3.
                page++;
                getContentForpage(page);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position indexes the adapter's current data list. Types other than
                // the six handled cases do nothing.
                if (adapter != null && adapter.getData() != null) {
                    MyReadBean.ListBean listBean = adapter.getData().get(position);

                    switch (listBean.getType()) {

                        case "article":
                            Intent intent1 = new Intent(MyReadActivity.this, WordContentActivity.class);
                            // The article screen receives an H5 address with the login token and
                            // fixed flags appended, plus the id, price and title as extras.
                            String path = IcApi.H5_URL2 + "/index/pic_word?token=" + SaveUtil.getString(MyReadActivity.this, "login_msg", "token", "") + "&isFromSelf=0" + "&from=android";
                            intent1.putExtra("id", listBean.getId());
                            intent1.putExtra("path", path);
                            intent1.putExtra("price", listBean.getPrice());
                            intent1.putExtra("title", listBean.getTitle());
                            startActivity(intent1);
                            break;

                        case "blend":
                            Intent intent3 = new Intent(MyReadActivity.this, FreeSpeechActivity.class);
                            intent3.putExtra("id", listBean.getId());
                            startActivity(intent3);
                            break;

                        case "imageaudio":
                            Intent intent4 = new Intent(MyReadActivity.this, PhotoAudioActivity.class);
                            intent4.putExtra("id", listBean.getId());
                            startActivity(intent4);
                            break;

                        case "imagetext":
                            Intent intent5 = new Intent(MyReadActivity.this, PhotoAndTextActivity.class);
                            intent5.putExtra("id", listBean.getId());
                            startActivity(intent5);
                            break;

                        case "audio":
                            Intent intent = new Intent(MyReadActivity.this, AudioContentActivity.class);
                            intent.putExtra("id", listBean.getId());
                            MyReadActivity.this.startActivity(intent);
                            break;

                        case "video":
                            Intent intent2 = new Intent(MyReadActivity.this, VideoContentActivity.class);
                            intent2.putExtra("id", listBean.getId());
                            MyReadActivity.this.startActivity(intent2);
                            break;
                    }
                }
            }
        });

        // 监听软键盘搜索事件
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query: it saves the text, shows the
                // clear button and reloads page 1. Returning false lets the editor's default
                // handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWords = search_et.getText().toString();
                    deleteIv.setVisibility(View.VISIBLE);
                    getContentForpage(1);
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // 监听搜索内容改变事件
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box reloads page 1 without a keyword; later pages keep the searched one.
                if (s.length() == 0) {
                    keyWords = null;
                    getContentForpage(1);
                }
            }
        });
    }


    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this,
                getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean isSuccess) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;

            // Emptying the box fires afterTextChanged with length 0, which resets keyWords and
            // reloads page 1, so clearing needs no request of its own.
            case R.id.deleteIv:
                search_et.setText("");
                deleteIv.setVisibility(View.GONE);
                break;
        }
    }


}
