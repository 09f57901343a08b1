/*
 * Runs a paged keyword search and shows the results in a pull-to-refresh list; tapping a row opens
 * a detail screen chosen by the item's type. The keyboard's search action stores the typed
 * keywords and requests page 1. Pulling the header reloads page 1, and pulling the footer raises
 * the page field and requests the next page. getContentForPage sends keywords and page; its
 * callback stops both refresh animations, clears old rows when page 1 succeeds, and hands the
 * parsed list to the adapter. The keywords and page fields are the state shared between the
 * listeners and that callback.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.prilato.xiangxue.bean.EveryBodyShowBean;
import com.prilato.xiangxue.ui.adapter.EverybodyShowListAdapter;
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

public class SearchShowActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout noCourseLayout;
    private PullToRefreshView refreshView;
    private ListView listView;
    private EverybodyShowListAdapter adapter;
    private EditText search_et;
    private TextView search_cancelTv;
    private ImageButton deleteIv;

    /**
     * Last submitted search text. Only the keyboard search action updates it, so header and footer
     * pulls reuse the previous query even if the box has since been edited.
     */
    private String keywords = "";
    /**
     * Page last requested, starting at 1. The footer listener raises it before sending, and a 1014
     * reply or a network error on a later page lowers it again. For example, on page 2 a footer
     * pull sets 3, and a 1014 reply puts it back to 2, so the next pull asks for 3 again.
     */
    private int page = 1;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_search_show;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        listView = (ListView) findViewById(R.id.listView);
        search_et = (EditText) findViewById(R.id.search_ET);
        search_cancelTv = (TextView) findViewById(R.id.search_cancelTv);
        deleteIv = (ImageButton) findViewById(R.id.deleteIv);

        deleteIv.setOnClickListener(this);
        search_cancelTv.setOnClickListener(this);

        initData();
    }

    private void initData() {
        // Starts with no data, so the list stays empty until the first successful search;
        // onItemClick checks getData() for null because of this.
        adapter = new EverybodyShowListAdapter(this, null);
        listView.setAdapter(adapter);
    }

    /**
     * 搜索秀课内容
     */
    private void getContentForPage(final int page) {
        // Storing the page here keeps the field in step with header pulls, which pass 1 directly.
        // Inside the callback, plain page means this final parameter, not the field, so the page-1
        // checks refer to this request even if another pull changes the field in the meantime.
        this.page = page;

        final Map<String, String> params = new HashMap<>();
        params.put("keywords", keywords);
        params.put("page", page + "");

        RequestUtil.searchContent(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // Both animations are ended because either the header or the footer pull may have
                // started this request.
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }

                LogUtils.e(TAG, "searchContent..." + object);
                try {
                    // The reply is turned into text and parsed. A body that is not a JSON object
                    // ends in the catch below, which only prints the trace, so the list and the
                    // empty view stay as they were.
                    JSONObject root = new JSONObject(object + "");
                    // A reply without a code, or with a code not handled below, changes nothing
                    // beyond stopping the animations.
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);

                                // Old rows are dropped only for page 1, so a new search or a
                                // header pull replaces the results. A later page goes to the
                                // adapter without clearing first.
                                if (adapter != null && page == 1) {
                                    adapter.clear();
                                }
                                Gson gson = new Gson();
                                // The same body is parsed a second time, this time into the bean
                                // whose list feeds the adapter.
                                EveryBodyShowBean everyBodyShowBean = gson.fromJson(object + "", EveryBodyShowBean.class);
                                initContent(everyBodyShowBean);
                                break;
                            case 1014:
                                toastErrorMsg(root);
                                // Undoes the footer listener's increment so that the next pull
                                // asks for the same page again.
                                SearchShowActivity.this.page--;
                                break;
                            case 1026:
                                // Only on the first page is focus returned to the search box and
                                // the keyboard opened for a new query. The list is cleared and the
                                // empty layout shown for any page.
                                if (page == 1 && search_et != null) {
                                    search_et.setFocusable(true);
                                    search_et.setFocusableInTouchMode(true);
                                    search_et.requestFocus();

                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(search_et, 0);
                                }
                                if (adapter != null) {
                                    adapter.clear();
                                }

                                toastErrorMsg(root);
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
                // On a network error a load-more page is rolled back, as in the 1014 case.
                if (page > 1) {
                    SearchShowActivity.this.page--;
                }
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }

                Toast.makeText(SearchShowActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.SEARCH_PAY_CONTENT);
    }

    private void initContent(EveryBodyShowBean everyBodyShowBean) {
        // A null bean leaves the adapter's current rows untouched.
        if (everyBodyShowBean != null) {
            adapter.setData(everyBodyShowBean.getList());
        }
    }

    @Override
    public void initEvent() {
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The query is captured only here, when the search key is pressed.
                    keywords = search_et.getText().toString();

                    // The clear button appears once a search is submitted; onClick hides it again
                    // when the text is cleared.
                    deleteIv.setVisibility(View.VISIBLE);
                    getContentForPage(1);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull re-runs the stored keywords from page 1.
                getContentForPage(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The field is raised before the call, and getContentForPage writes the same value
                // back. Rollback on failure happens in the callback.
                SearchShowActivity.this.page++;
                getContentForPage(page);
            }
        });

        //ListView的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && adapter.getData() != null) {
                    // The click position is used directly as the index into the adapter's list.
                    EveryBodyShowBean.ListBean bean = adapter.getData().get(position);
                    // Types not listed below are ignored, so tapping such a row does nothing.
                    switch (bean.getType()) {
                        case "audio":
                            Intent audioIntent = new Intent(SearchShowActivity.this, AudioContentActivity.class);//音频
                            audioIntent.putExtra("id", bean.getId());
                            startActivity(audioIntent);
                            break;
                        case "video":
                            Intent videoIntent = new Intent(SearchShowActivity.this, VideoContentActivity.class);//视频
                            videoIntent.putExtra("id", bean.getId());
                            startActivity(videoIntent);
                            break;
                        case "blend":
                            Intent freeSpeechIntent = new Intent(SearchShowActivity.this, FreeSpeechActivity.class);//音视频
                            freeSpeechIntent.putExtra("id", bean.getId());
                            startActivity(freeSpeechIntent);
                            break;
                        case "article":
                            Intent h5Intent = new Intent(SearchShowActivity.this, WordContentActivity.class);//图文
                            // Article rows get a web page path built with the saved login token,
                            // which is empty if none is stored. Price and title are passed along
                            // with the id.
                            String path = IcApi.H5_URL2 + "/index/pic_word?token=" +
                                    SaveUtil.getString(SearchShowActivity.this, "login_msg", "token", "") +
                                    "&isFromSelf=0&from=android";
                            h5Intent.putExtra("id", bean.getId());
                            h5Intent.putExtra("path", path);
                            h5Intent.putExtra("price", bean.getPrice());
                            h5Intent.putExtra("title", bean.getTitle());
                            startActivity(h5Intent);
                            break;
                        case "imagetext":
                            Intent photoTextIntent = new Intent(SearchShowActivity.this, PhotoAndTextActivity.class);//图文
                            photoTextIntent.putExtra("id", bean.getId());
                            startActivity(photoTextIntent);
                            break;
                        case "imageaudio":
                            Intent photoAudioIntent = new Intent(SearchShowActivity.this, PhotoAudioActivity.class);//图文音
                            photoAudioIntent.putExtra("id", bean.getId());
                            startActivity(photoAudioIntent);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        // Tints the status bar with the app's status-bar color.
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteIv:
                // Only the input text is cleared; the stored keywords and the listed results
                // remain until the next search.
                search_et.setText("");
                deleteIv.setVisibility(View.GONE);
                break;
            case R.id.search_cancelTv:
                finish();
                break;
        }
    }
}
