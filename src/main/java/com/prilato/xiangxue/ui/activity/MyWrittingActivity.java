/*
 * Shows the signed-in user's own items as a paged, searchable list whose rows slide open to edit,
 * publish or unpublish, and delete an item. initData builds the adapter and the load-more footer,
 * then requests page 1. getContentForPage sends the token, the page and an optional keyword; its
 * callback clears the adapter for page 1 and passes the parsed result to initContent. The scroll
 * listener asks for the next page when the list rests at the bottom, and uses the shared isLoading
 * flag and page counter to do so. Publish, unpublish and delete each go through a confirm dialog,
 * and a response with code 1000 reloads page 1; onResume reloads page 1 as well.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyWrittingBean;
import com.prilato.xiangxue.ui.adapter.MyWrittingListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.ListSlideView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的著作
 */

public class MyWrittingActivity extends BaseActivity implements View.OnClickListener {

    private ListSlideView listView;
    private MyWrittingListAdapter adapter;
    /**
     * Set when a list request starts and cleared in both of its callbacks; the scroll listener
     * requests no further page while it is true.
     */
    private boolean isLoading = false;
    /**
     * Page last requested. getContentForPage stores it, and the scroll listener increments it
     * before asking for the next page. The code-1014 and error paths step it back, so the next
     * scroll to the bottom asks for the same page again.
     */
    private int page;
    private EditText search_et;
    private ImageButton deleteIv;
    /**
     * Load-more footer from getBottomView; a list response with code 1026 hides it and one with
     * code 1000 shows it again.
     */
    private View bottomView;
    /**
     * Empty-state layout, shown on code 1026 and hidden on code 1000.
     */
    private RelativeLayout noCourseLayout;
    /**
     * Sent with every list request until the search box is emptied, so later pages and refreshes
     * keep the same filter.
     */
    private String keyWords = null;
    private ProgressBar progressBar;
    private TextView loadTv;


    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_writting;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (ListSlideView) findViewById(R.id.listView);
        search_et = (EditText) findViewById(R.id.search_ET);
        deleteIv = (ImageButton) findViewById(R.id.deleteIv);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        deleteIv.setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        // Must run after the view lookups above, because it attaches the adapter and the footer to
        // listView.
        initData();
    }

    private void initData() {
        // The adapter starts without data. The callback handles taps on a row's slide-out buttons
        // and reads the row position from the clicked view's tag.
        adapter = new MyWrittingListAdapter(this, null, new MyWrittingListAdapter.Callback() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // A tag outside 0..size-1 is ignored, so a stale or missing position cannot index
                // past the current data, for example after a page-1 reload has cleared the list.
                if (adapter.getData() != null && adapter.getData().size() > position && position >= 0) {
                    MyWrittingBean.DataBean bean = adapter.getData().get(position);
                    if (bean != null) {
                        // Closes the slid-open row before any dialog or screen appears.
                        listView.slideBack();
                        switch (v.getId()) {
                            case R.id.editTv://编辑
                                // Publish value 1 means listed. A listed item gets only a notice
                                // and cannot be edited; any other value goes to editContent.
                                switch (bean.getPublish()) {
                                    case 1://上架，不可编辑
                                        new AlertDialog.Builder(MyWrittingActivity.this)
                                                .setTitle("提示：")
                                                .setMessage("该单品已上架，不可编辑!")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                        break;
                                    default:
                                        editContent(bean);
                                        break;
                                }
                                break;
                            case R.id.undercarriageTv://上下架
                                // The action code passed to showDialog picks the request. A listed
                                // item gets 1 (unpublish); any other item gets 0 (publish). For
                                // example, publish 2 shows "确定上架?" with action 0, which leads to
                                // upAndDownFrame(bean, true).
                                switch (bean.getPublish()) {
                                    case 1:
                                        showDialog(bean, "确定下架?", 1);
                                        break;
                                    default:
                                        showDialog(bean, "确定上架?", 0);
                                        break;
                                }
                                break;
                            case R.id.deleteTv://删除
                                // Both branches delete with action 2. Only the warning differs:
                                // for a listed item it says the item will also be taken down.
                                switch (bean.getPublish()) {
                                    case 1://1上架，2下架
                                        showDialog(bean, "删除该单品后,该单品将直接下架,是否确定?", 2);
                                        break;
                                    default:
                                        showDialog(bean, "确定直接删除该单品吗?", 2);
                                        break;

                                }
                                break;
                        }
                    }
                }
            }
        });

        bottomView = getBottomView();
        // On older Android releases a footer has to be added before setAdapter, so this order is
        // kept.
        listView.addFooterView(bottomView);
        listView.setAdapter(adapter);
        // First load. onResume also requests page 1 right after this.
        getContentForPage(1);
    }

    /**
     * 编辑
     */
    private void editContent(MyWrittingBean.DataBean bean) {
        // Only blend, imagetext and imageaudio open an editor, each started with type "edit" and
        // the item id. Audio, video and article show a long toast. Any other type string does
        // nothing.
        switch (bean.getType()) {
            case "audio"://音频
            case "video"://视频
            case "article"://文章
                Toast.makeText(this, "该类型单品不支持移动端编辑，如您需要修改请在电脑上操作!", Toast.LENGTH_LONG).show();
                listView.slideBack();
                break;
            case "blend":
                Intent audioIntent = new Intent(this, CreateAudiosContentActivity.class);
                audioIntent.putExtra("type", "edit");
                audioIntent.putExtra("id", bean.getId());
                startActivity(audioIntent);

                break;
            case "imagetext"://图文
                Intent photoTextIntent = new Intent(this, CreatePhotoTextActivity.class);
                photoTextIntent.putExtra("type", "edit");
                photoTextIntent.putExtra("id", bean.getId());
                startActivity(photoTextIntent);
                break;
            case "imageaudio":
                Intent photoAudioIntent = new Intent(this, CreatePhotoAudioActivity.class);
                photoAudioIntent.putExtra("type", "edit");
                photoAudioIntent.putExtra("id", bean.getId());
                startActivity(photoAudioIntent);
                break;
        }
    }

    /**
     * Shows a custom confirm dialog that cannot be cancelled, so only its two buttons close it.
     * The final type picks what the confirm button runs: 0 publishes, 1 unpublishes, 2 deletes.
     */
    private void showDialog(MyWrittingBean.DataBean bean, String content, final int type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();

        final TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView enterTv = (TextView) dialog.findViewById(R.id.enterTv);
        // The bean travels on the confirm view's tag and is read back inside the click handler.
        enterTv.setTag(bean);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWrittingBean.DataBean bean = (MyWrittingBean.DataBean) v.getTag();
                switch (type) {
                    case 0://上架
                        upAndDownFrame(bean, true);
                        break;
                    case 1://下架
                        upAndDownFrame(bean, false);
                        break;
                    case 2://删除
                        deleteWritting(bean.getId());
                        break;
                }
                // The dialog closes as soon as the request is sent; its result comes later through
                // the request callback.
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除著作单品
     */
    private void deleteWritting(int id) {
        // Sends the token and the item id. A code of 1000 reloads page 1, so the deleted row
        // disappears. Any other code, an unparsable body or an error leaves the list as it is.
        listView.slideBack();
        Map<String, String> params = new HashMap<>();
        // The token comes from the saved login preferences, with an empty string when none is
        // stored.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", id + "");//单品ID
        RequestUtil.deleteWritting(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "deleteWritting=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                getContentForPage(1);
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

    /**
     * 上下架
     */
    private void upAndDownFrame(MyWrittingBean.DataBean bean, boolean isUp) {
        // The publish parameter is 1 to list and 2 to unlist, the same values that getPublish
        // gives in the row callback. As with delete, only code 1000 reloads page 1.
        listView.slideBack();
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", bean.getId() + "");
        if (isUp) {//上架
            params.put("publish", "1");
        } else {//下架
            params.put("publish", "2");
        }
        RequestUtil.upOrDownFrame(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "upOrDownFrame=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                getContentForPage(1);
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
        }, params, IcApi.UP_OR_DOWN);
    }

    /**
     * 获取底部加载更多view
     */
    private View getBottomView() {
        // Inflated with no parent. progressBar and loadTv are kept as fields for this footer.
        View view = getLayoutInflater().inflate(
                R.layout.load_more_item_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadTv = (TextView) view.findViewById(R.id.loadTv);
        return view;
    }

    /**
     * 获取我的著作列表
     *
     * @param page 第几页
     */
    private void getContentForPage(final int page) {
        // Records the page before the request, so the scroll listener and the failure paths count
        // from it.
        this.page = page;
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("page", page + "");
        // The keyword is added only when it is non-empty; null or "" requests the unfiltered list.
        if (!TextUtils.isEmpty(keyWords)) {
            params.put("keyword", keyWords);
        }
        isLoading = true;
        // The full loading indicator appears only for page 1; later pages load behind the footer.
        if (page == 1)
            showLoading();
        RequestUtil.getMyWritting(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // Loading state is cleared as soon as any response arrives, before parsing, so a
                // bad body does not leave isLoading stuck at true.
                cancelLoading();
                isLoading = false;
                LogUtils.e(TAG, "getMyWritting=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                bottomView.setVisibility(View.VISIBLE);
                                // Page 1 replaces the list: the adapter is cleared before the new
                                // data is set. For later pages the current rows are kept and the
                                // new page goes to setData.
                                if (page == 1) {
                                    if (adapter != null)
                                        adapter.clear();
                                }
                                Gson gson = new Gson();
                                MyWrittingBean myWrittingBean = gson.fromJson(object + "", MyWrittingBean.class);
                                initContent(myWrittingBean);
                                break;
                            // Steps the page counter back and shows the server message; the next
                            // scroll to the bottom asks for the same page again.
                            case 1014:
                                MyWrittingActivity.this.page--;
                                toastErrorMsg(root);
                                break;
                            // On page 1 this also empties the list. On any page it shows the
                            // server message and the empty-state layout and hides the footer.
                            case 1026:
                                if (page == 1 && adapter != null) {
                                    adapter.clear();
                                }
                                toastErrorMsg(root);
                                noCourseLayout.setVisibility(View.VISIBLE);
                                bottomView.setVisibility(View.GONE);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // Page 1 is not stepped back, so an error never takes the counter below 1. For
                // example, a failed request for page 3 sets page back to 2.
                if (page > 1) {
                    MyWrittingActivity.this.page--;
                }
                cancelLoading();
                isLoading = false;
            }
        }, params, IcApi.GET_MY_WRITTING);

    }


    /**
     * 请求返回数据处理
     */
    private void initContent(final MyWrittingBean myWrittingBean) {
        // A null result is ignored; otherwise its data list goes to the adapter.
        if (myWrittingBean != null) {
            if (adapter != null)
                adapter.setData(myWrittingBean.getData());
        }
    }


    @Override
    public void initEvent() {
        // Opens the viewer that matches the item's type with the id. Every type except article
        // also passes the publish state and isAuthor true; article passes price and title instead.
        // Any other type does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the load-more footer also reports clicks, past the end of the data
                if (adapter != null && adapter.getData() != null
                        && position >= 0 && position < adapter.getData().size()) {
                    final MyWrittingBean.DataBean bean = adapter.getData().get(position);
                    switch (bean.getType()) {
                        case "audio"://音频
                            Intent audioIntent = new Intent(MyWrittingActivity.this, AudioContentActivity.class);
                            audioIntent.putExtra("id", bean.getId());
                            audioIntent.putExtra("publish", bean.getPublish());
                            audioIntent.putExtra("isAuthor", true);
                            startActivity(audioIntent);
                            break;
                        case "video"://视频
                            Intent videoIntent = new Intent(MyWrittingActivity.this, VideoContentActivity.class);
                            videoIntent.putExtra("publish", bean.getPublish());
                            videoIntent.putExtra("id", bean.getId());
                            videoIntent.putExtra("isAuthor", true);
                            startActivity(videoIntent);
                            break;
                        case "blend":
                            Intent freeSpeechIntent = new Intent(MyWrittingActivity.this, FreeSpeechActivity.class);
                            freeSpeechIntent.putExtra("publish", bean.getPublish());
                            freeSpeechIntent.putExtra("id", bean.getId());
                            freeSpeechIntent.putExtra("isAuthor", true);
                            startActivity(freeSpeechIntent);
                            break;
                        case "article"://文章
                            Intent h5Intent = new Intent(MyWrittingActivity.this, WordContentActivity.class);
                            // The web page path joins H5_URL2 and "/index/pic_word" with the saved
                            // token and fixed query flags.
                            String path = IcApi.H5_URL2 + "/index/pic_word" + "?token=" + SaveUtil.getString(MyWrittingActivity.this, "login_msg", "token", "") + "&isFromSelf=1&from=android";
                            h5Intent.putExtra("id", bean.getId());
                            h5Intent.putExtra("path", path);
                            h5Intent.putExtra("price", bean.getPrice());
                            h5Intent.putExtra("title", bean.getTitle());
                            startActivity(h5Intent);
                            break;
                        case "imagetext"://图文
                            Intent photoTextIntent = new Intent(MyWrittingActivity.this, PhotoAndTextActivity.class);
                            photoTextIntent.putExtra("publish", bean.getPublish());
                            photoTextIntent.putExtra("id", bean.getId());
                            photoTextIntent.putExtra("isAuthor", true);
                            startActivity(photoTextIntent);
                            break;
                        case "imageaudio"://图文朗读
                            Intent photoAudioIntent = new Intent(MyWrittingActivity.this, PhotoAudioActivity.class);
                            photoAudioIntent.putExtra("publish", bean.getPublish());
                            photoAudioIntent.putExtra("id", bean.getId());
                            photoAudioIntent.putExtra("isAuthor", true);
                            startActivity(photoAudioIntent);
                            break;
                    }
                }
            }
        });

        //加载更多监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll updates these and onScrollStateChanged reads them once scrolling stops.
            int lastItem;
            int totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bottom counts as reached when first visible plus visible count equals the
                // total, footer included. For example, first 5 and visible 10 with a total of 15
                // gives 15 == 15. The next page loads only when the list is idle and no request is
                // in flight.
                if (totalItemCount == lastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        // Incremented here before the request; getContentForPage stores the same
                        // value again.
                        MyWrittingActivity.this.page++;
                        getContentForPage(MyWrittingActivity.this.page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

        });

        /**
         * 搜索框按钮事件
         */
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword must be set before the page-1 request, which sends it.
                    keyWords = search_et.getText().toString();
                    deleteIv.setVisibility(View.VISIBLE);
                    getContentForPage(1);
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MyWrittingActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the default handling of the editor action continue.
                return false;
            }
        });

        /**
         * 监听输入框变化
         */
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box, whether cleared by typing or by the delete button, drops the
                // keyword and reloads page 1 unfiltered. Non-empty edits do not search until the
                // search key is pressed.
                if (s.length() == 0) {
                    keyWords = null;
                    getContentForPage(1);
                }
            }
        });
    }

    @Override
    public void chanageBar() {
    }

    @Override
    protected void initStatusBar() {
        // Colours the status bar with the app's status bar colour.
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    protected void onResume() {
        // Reloads page 1 every time the screen resumes, so publish or edit changes made in other
        // screens show up. On first open this follows the request from initData.
        getContentForPage(1);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.deleteIv:
                // Emptying the text fires afterTextChanged, which clears keyWords and reloads the
                // unfiltered list.
                search_et.setText("");
                deleteIv.setVisibility(View.GONE);
                break;
        }
    }
}
