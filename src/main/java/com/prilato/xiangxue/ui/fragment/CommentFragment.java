/*
 * Shows a paged list of comments for one subject, with the subject's score drawn as stars and as
 * text. The arguments supply the type, the subject id and an optional score. refreshContent
 * installs a fresh empty adapter and loads page 1, while a pull down or pull up on the
 * PullToRefreshView reloads page 1 or loads the next page. Every load goes through requestComment,
 * which sends page, type and subject_id to IcApi.GET_COMMENT; on code 1000 it parses the whole
 * response with Gson into CommentContentBean and hands its comment list to the adapter. The page
 * field is shared by the pull listeners and the response callbacks, which step it back on code
 * 1014 or when a later page fails.
 */
package com.prilato.xiangxue.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CommentContentBean;
import com.prilato.xiangxue.ui.adapter.CommentAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.weight.PullToRefreshView;
import com.prilato.xiangxue.weight.StartCountView_big;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CommentFragment
 * @Description: 评论界面
 */

public class CommentFragment extends BaseFragment {

    private static final String TAG = "CommentFragment";

    private String type;
    private String id;
    /**
     * Number of the page last requested. It restarts at 1 on a refresh, rises with each footer
     * pull and is lowered again by the callbacks in requestComment.
     */
    private int page;

    private CommentAdapter adapter;
    private ListView listView;
    private StartCountView_big startCountView;
    private TextView courseScoreTv;
    private PullToRefreshView refreshView;
    private RelativeLayout noCourseLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    protected void initViews() {
        listView = (ListView) root.findViewById(R.id.listView);
        startCountView = (StartCountView_big) root.findViewById(R.id.starView);
        courseScoreTv = (TextView) root.findViewById(R.id.courseScoreTv);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
        noCourseLayout = (RelativeLayout) root.findViewById(R.id.noCourseLayout);
    }

    @Override
    protected void initEvents() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull always restarts from the first page, and passing true lets the
                // server's message reach toastErrorMsg.
                page = 1;
                requestComment(1, true);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is raised before the request, and the callbacks undo this on failure or
                // on code 1014. Example: with page at 2, a footer pull sets it to 3 and requests
                // page 3; if that request fails, page goes back to 2.
                page++;
                requestComment(page, true);
            }
        });
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
            id = arguments.getString("id");
            String comment_score = arguments.getString("comment_score");
            // comment_score is optional. When it is present it must parse as a double, and the
            // same text is shown beside the stars.
            if (!TextUtils.isEmpty(comment_score)) {
                startCountView.setStartCount(Double.parseDouble(comment_score));
                courseScoreTv.setText(comment_score + "");
            }
        }
        // Loads the first page with isUser false, so this load shows no server message.
        refreshContent();
    }

    /**
     * Swaps in a new adapter over an empty list, so earlier comments disappear before page 1
     * arrives. It is public and is also called at the end of initData.
     */
    public void refreshContent() {
        page = 1;
        List<CommentContentBean.CommentBean> comments = new ArrayList<>();
        adapter = new CommentAdapter(getContext(), comments);
        listView.setAdapter(adapter);
        requestComment(page, false);
    }

    /**
     * 获取评论
     *
     * @param page
     */
    private void requestComment(final int page, final boolean isUser) {
        // The page parameter hides the field, so CommentFragment.this.page is used below wherever
        // the field itself must change. All values are sent as strings, so page 2 is sent as "2".
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("type", type);
        params.put("subject_id", id);
        RequestUtil.getComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getComment..." + object);
                // Both completion calls are made because either a header pull or a footer pull may
                // have started this request.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        // Only loads started by a pull (isUser true) pass the response to
                        // toastErrorMsg; the initial load from refreshContent stays silent.
                        if (isUser) {
                            toastErrorMsg(root);
                        }
                        switch (code) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                // A page-1 response replaces the list: the adapter is cleared
                                // before the new data is set, so a header pull does not keep the
                                // earlier items.
                                if (page == 1 && adapter != null) {
                                    adapter.clearData();
                                }
                                Gson gson = new Gson();
                                CommentContentBean commentContentBean = gson.fromJson(object + "", CommentContentBean.class);
                                initContent(commentContentBean);
                                break;
                            case 1014:
                                // Steps the shared page back by one, so the next footer pull asks
                                // for the same page number again.
                                CommentFragment.this.page--;
                                break;
                            case 1026:
                                // Code 1026 shows the no-content layout and leaves the adapter as
                                // it was.
                                noCourseLayout.setVisibility(View.VISIBLE);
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
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                // Rolls back only a failed later page, and only if no other pull has changed the
                // field in the meantime. Example: a footer pull requests page 3 and fails while
                // the field is still 3, so it becomes 2; if a header pull has already reset it to
                // 1, it stays 1.
                if (page > 1 && CommentFragment.this.page == page)
                    CommentFragment.this.page--;
                // getContext() returns null once the fragment is detached, and in that case the
                // failure toast is skipped.
                if (getContext() != null)
                    Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_COMMENT);
    }

    private void initContent(CommentContentBean commentContentBean) {
        // A null bean from Gson leaves the adapter unchanged.
        if (commentContentBean != null) {
            if (adapter != null)
                adapter.setData(commentContentBean.getComment());
        }
    }

    /**
     * Updates the stars and the score text after creation. The null checks skip the update while
     * the views have not yet been looked up, and an empty score changes nothing.
     */
    public void setStar(String comment_score) {
        if (!TextUtils.isEmpty(comment_score)) {
            if (startCountView != null && courseScoreTv != null) {
                startCountView.setStartCount(Double.parseDouble(comment_score));
                courseScoreTv.setText(comment_score + "");
            }
        }
    }
}
