/*
 * Shows the signed-in user's notes as a paged list with a loading footer, lets each row delete its
 * note, and opens screens to create or view a note. initData builds the adapter and loads page 1.
 * The scroll listener in initEvent asks for the next page once the list comes to rest at its end.
 * getContentForPage keeps the page field and the isLoading flag in step with each reply. Deleting
 * a note, or a RESULT_OK from the create or details screen, reloads from page 1, and only a page-1
 * reply removes the rows already shown.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.NoteListBean;
import com.prilato.xiangxue.ui.adapter.NoteListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:笔记页面
 */
public class NoteListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult handles both the same way, by
     * reloading page 1.
     */
    private static final int CREATE_CODE = 1201;
    private static final int CHANGE_CODE = 1202;
    private ListView listView;
    private NoteListAdapter adapter;
    /**
     * True from the moment a list request is sent until its success or error callback runs; the
     * scroll listener checks it so that no second page request starts while one is pending.
     */
    private boolean isLoading = false;
    private ProgressBar progressBar;
    private TextView loadTv;
    private View bottomView;
    /**
     * Last page requested. It is stepped back by one when the server says there is nothing more,
     * or when a request past page 1 fails, so the next scroll to the bottom asks for the same
     * number again.
     */
    private int page;
    private RelativeLayout noCourseLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_note_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.listView);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        findViewById(R.id.createTv).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // The row callback reads the note bean from the clicked view's tag and deletes it by id; a
        // view with no tag does nothing.
        adapter = new NoteListAdapter(new NoteListAdapter.Callback() {
            @Override
            public void click(View v) {
                if (v.getTag() != null) {
                    NoteListBean.ListBean bean = (NoteListBean.ListBean) v.getTag();
                    deleteNote(bean.getId());
                }
            }
        }, NoteListActivity.this, null);
        bottomView = getBottomView();
        // Before API 19, ListView throws if a footer is added after setAdapter, so this order
        // matters on older devices.
        listView.addFooterView(bottomView);
        listView.setAdapter(adapter);
        getContentForPage(1);
    }

    /**
     * 获取加载更多布局
     */
    private View getBottomView() {
        // Inflated without a parent; the progress bar and text view inside it are kept in fields.
        View view = getLayoutInflater().inflate(R.layout.load_more_item_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadTv = (TextView) view.findViewById(R.id.loadTv);
        return view;
    }

    private void deleteNote(int id) {
        Map<String, String> params = new HashMap<>();
        // Token read from the saved login data, with an empty string when none is stored.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("noteid", id + "");
        RequestUtil.deleteNote(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                try {
                    // The reply is parsed from its string form. Code 1000 means the note was
                    // deleted, and reloading page 1 clears the adapter and refills it without that
                    // row.
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        toastErrorMsg(root);
                        switch (root.getInt("code")) {
                            case 1000:  //成功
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
        }, params, IcApi.DELETE_NOTE);
    }

    private void getContentForPage(int page) {
        // The field is set before the request, so the scroll listener and the callbacks see the
        // page that is in flight.
        this.page = page;
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("page", page + "");
        // Cleared again in both the success and error callbacks, whichever runs.
        isLoading = true;
        RequestUtil.get_noteList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                isLoading = false;
                LogUtils.e(TAG, "get_noteList=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        toastErrorMsg(root);
                        switch (root.getInt("code")) {
                            case 1000:  //成功
                                noCourseLayout.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                NoteListBean noteListBean = gson.fromJson(object + "", NoteListBean.class);
                                // Inside the callback, page is this method's parameter, the page
                                // the reply belongs to, not the field. Example: a page-1 reload
                                // still clears the rows even if the field has since moved on to 2.
                                if (page == 1 && adapter != null) {
                                    adapter.clearData();
                                }
                                refreshContent(noteListBean);
                                break;
                            case 1014:  //没有了
                                // Example: a scroll moves the field from 2 to 3, and the server
                                // answers 1014 because there is no page 3. The field goes back to
                                // 2, so the next idle stop at the bottom asks for 3 again.
                                NoteListActivity.this.page--;
                                break;
                            // This code shows the empty-state layout; a page-1 reply also clears
                            // the rows already in the adapter.
                            case 1026:
                                if (page == 1 && adapter != null) {
                                    adapter.clearData();
                                }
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
                // A failed page-1 request leaves the field at 1, so it never drops below 1.
                if (page > 1) {
                    NoteListActivity.this.page--;
                }
                isLoading = false;
                Toast.makeText(NoteListActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_NOTE_LIST);
    }

    /**
     * 刷新列表内容
     */
    private void refreshContent(NoteListBean noteListBean) {
        // A null bean leaves the adapter's data unchanged.
        if (noteListBean != null) {
            adapter.setData(noteListBean.getList());
        }
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the footer, which sits right after the last note, and the size
                // check ignores a tap on it. Example: with 10 notes the footer is position 10, and
                // 10 is not less than 10.
                if (adapter != null && adapter.getData() != null && adapter.getData().size() > position) {
                    NoteListBean.ListBean bean = adapter.getData().get(position);
                    Intent noteIntent = new Intent(NoteListActivity.this, NoteDetailsActivity.class);
                    // The bean goes in as an intent extra, which an intent can carry only as a
                    // Serializable or Parcelable value.
                    noteIntent.putExtra("bean", bean);
                    startActivityForResult(noteIntent, CHANGE_CODE);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Filled in by onScroll: lastItem is the index one past the last visible row, and
            // totalItemCount counts every row, the footer included.
            public int lastItem;
            public int totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部且停止滚动时加载下一页
                if (totalItemCount == lastItem && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        // The field is raised here, and getContentForPage then writes the same
                        // value back into it.
                        page += 1;
                        getContentForPage(page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 5, 6 rows visible, 11 rows in total gives lastItem
                // 11, which equals the total, so the next idle state loads another page.
                lastItem = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;

            }
        });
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
            case R.id.createTv:
                Intent createIntent = new Intent(this, CreatNoteActivity.class);
                startActivityForResult(createIntent, CREATE_CODE);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; a cancel or any other result code leaves the list as
        // it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CREATE_CODE:   //创建完成
                case CHANGE_CODE:   //删除or修改
                    getContentForPage(1);
                    break;
            }
        }
    }
}
