/*
 * Shows one image-and-text content item chosen by the "id" intent extra. initView binds the
 * widgets and then calls initData, which reads the publish, isAuthor and id extras and, for a real
 * id, starts refreshContent. refreshContent fetches the detail and, through getCommentList, the
 * first comments. On code 1000 each response is mapped with Gson into a bean that initContent or
 * initComment renders, switching the paywall, bottom bar and comment sections. The fields id,
 * publish, isLike, price and title are shared between the click handlers and these asynchronous
 * callbacks, and results from the payment and all-comments screens trigger a reload.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ContentCommentListBean;
import com.prilato.xiangxue.bean.PhotoTextDetialsBean;
import com.prilato.xiangxue.ui.adapter.CommentListViewAdapter;
import com.prilato.xiangxue.ui.more.ShowPaymentActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.PhotoTextItemView;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 图文详情
 * */
public class PhotoAndTextActivity extends BaseActivity implements View.OnClickListener {

    private ImageView authorIv;
    private ImageView likeIv;
    private TextView authorNameTv;
    private TextView titleTv;
    private TextView readCountTv;
    private TextView createTimeTv;
    private TextView comment_contentTv;
    private TextView comment_countTv;
    private TextView likeCountTv;
    private ListView listView;
    private TextView inputCommentTv;
    private RelativeLayout likeLayout;
    private LinearLayout bottomLayout;
    private LinearLayout contentLayout;
    private RelativeLayout bottom_layout;
    private String title;
    private CommentListViewAdapter adapter;
    /**
     * -1 means no content: initData loads nothing unless the extra supplies another value, and a
     * successful take-down in upAndDownFrame replaces it with the server's lastid.
     */
    private int id = -1;
    /**
     * When true, the comment and hint bars are hidden, and the menu button opens the local author
     * popup instead of RequestUtil.showMenu.
     */
    private boolean isAuthor;
    private TextView moreTv;
    /**
     * Request code for AllCommentActivity; a RESULT_OK return with it reloads only the comment
     * preview.
     */
    private static final int COMMENT_CODE = 1700;
    /**
     * Taken from the intent with default 1. Value 1 shows the bottom bar and labels the menu
     * action as take-down; any other value does the opposite. upAndDownFrame flips it between 1
     * and 2.
     */
    private int publish;
    private LinearLayout hintLayout;
    private LinearLayout commentsLayout;
    private TextView priceTv;
    private LinearLayout bottom_buy_layout;
    /**
     * Request code for ShowPaymentActivity; a RESULT_OK return with it re-runs refreshContent so
     * purchased content replaces the paywall.
     */
    private final int PAY_REQUEST_CODE = 1600;
    /**
     * Sent to the payment screen; initContent overwrites it only for paid content the user has not
     * bought.
     */
    private String price = "0.00";

    @Override
    public int getLayoutRes() {
        return R.layout.activity_photo_and_text;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * All click listeners route to this class's onClick switch. initData runs last because it sets
     * visibility on views that must already be found.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        authorIv = (ImageView) findViewById(R.id.authorIv);
        likeIv = (ImageView) findViewById(R.id.likeIv);
        authorNameTv = (TextView) findViewById(R.id.authorNameTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        readCountTv = (TextView) findViewById(R.id.readCountTv);
        createTimeTv = (TextView) findViewById(R.id.createTimeTv);
        comment_contentTv = (TextView) findViewById(R.id.comment_contentTv);
        comment_countTv = (TextView) findViewById(R.id.comment_countTv);
        likeCountTv = (TextView) findViewById(R.id.likeCountTv);
        listView = (ListView) findViewById(R.id.listView);
        inputCommentTv = (TextView) findViewById(R.id.inputCommentTv);
        likeLayout = (RelativeLayout) findViewById(R.id.likeLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_Layout);
        hintLayout = (LinearLayout) findViewById(R.id.hintLayout);
        commentsLayout = (LinearLayout) findViewById(R.id.commentsLayout);
        priceTv = (TextView) findViewById(R.id.priceTv);
        bottom_buy_layout = (LinearLayout) findViewById(R.id.bottom_buy_Layout);
        findViewById(R.id.buyBtn).setOnClickListener(this);
        moreTv = (TextView) findViewById(R.id.moreTv);
        inputCommentTv.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        findViewById(R.id.menuIv).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.commentLayout).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // A missing extra counts as 1, so the bottom bar starts visible.
        publish = getIntent().getIntExtra("publish", 1);
        isAuthor = getIntent().getBooleanExtra("isAuthor", false);
        // Authors never see the comment input bar or the purchase hint, even if initContent later
        // makes the hint visible for paid content.
        if (isAuthor) {
            bottom_layout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
        }
        id = getIntent().getIntExtra("id", -1);
        // The adapter is created with no data before the first request, so the comment callback
        // has a list to clear and fill.
        if (id != -1) {
            adapter = new CommentListViewAdapter(this, null);
            listView.setAdapter(adapter);
            refreshContent();
            // Only an initial state: once the detail arrives, initContent may change bottomLayout
            // again from the paywall and the content's own publish flag.
            switch (publish) {
                case 1:
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    bottomLayout.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * Reads the token from the "login_msg" store, using an empty string when absent, and posts id
     * plus type "imagetext". The detail request and the comment request run side by side, not one
     * after the other.
     */
    private void refreshContent() {
        showLoading();
        String token = SaveUtil.getString(this, "login_msg", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", id + "");
        params.put("type", "imagetext");
        RequestUtil.getContentDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                cancelLoading();
                LogUtils.e(TAG, "getContentDetails=" + object);
                try {
                    // The response is turned into text by concatenation and parsed. A body without
                    // "code" is ignored, and a parse error is only printed; the loading indicator
                    // has already been cancelled either way.
                    JSONObject obj = new JSONObject(object + "");
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        switch (code) {
                            // The whole body is parsed a second time by Gson into the typed bean,
                            // which initContent renders.
                            case 1000:
                                Gson gson = new Gson();
                                PhotoTextDetialsBean bean = gson.fromJson(object + "", PhotoTextDetialsBean.class);
                                initContent(bean);
                                break;
                            // The error message is shown and toLogin is called.
                            // onLoginResult(true) later runs refreshContent again.
                            case 1006:
                                toastErrorMsg(obj);
                                toLogin();
                                break;
                            default:
                                toastErrorMsg(obj);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                Toast.makeText(PhotoAndTextActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_CONTENT_DETAILS);


        // Started right after the detail request is queued rather than from its callback, so the
        // two responses may arrive in either order.
        getCommentList();
    }

    /**
     * Always asks for page 1 with limit 3. It is called from refreshContent, after a comment is
     * sent, and after returning from AllCommentActivity.
     */
    private void getCommentList() {
        String token = SaveUtil.getString(this, "login_msg", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("content_id", id + "");
        params.put("limit", "3");
        params.put("page", "1");
        RequestUtil.getCommentList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getCommentList..." + object);
                try {
                    JSONObject obj = new JSONObject(object + "");
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        switch (code) {
                            // Clearing first keeps repeated loads from adding to the previous
                            // rows.
                            case 1000:
                                if (adapter != null) {
                                    adapter.clear();
                                }
                                Gson gson = new Gson();
                                ContentCommentListBean bean = gson.fromJson(object + "",ContentCommentListBean.class);
                                initComment(bean);
                                break;
                            // Empties the list and hides the more link; the count views keep
                            // whatever text they already had.
                            case 1026:
                                if (adapter != null) {
                                    adapter.clear();
                                }
                                moreTv.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, and the previous comments stay on screen.
            @Override
            public void error(String msg) {

            }
        }, params, IcApi.GET_ARTICLE_COMMENT);
    }

    /**
     * Copies at most the first three entries. For example, with 5 entries the loop still runs five
     * times, but items 0, 1 and 2 are the only ones added. The count views show getNum, the server
     * total, not the number of rows.
     */
    private void initComment(ContentCommentListBean bean) {
        if (bean != null) {
            if (bean.getList() != null) {
                List<ContentCommentListBean.ListBean> data = new ArrayList<>();
                for (int i = 0; i < bean.getList().size(); i++) {
                    if (data.size()<3){
                        data.add(bean.getList().get(i));
                    }
                }
                adapter.setData(data);
            }
            // These overwrite the counts initContent set from the detail response, so whichever
            // response arrives last decides the text.
            comment_countTv.setText(bean.getNum() + "");
            comment_contentTv.setText("(" + bean.getNum() + ")");
            // The link is shown for a total of 3 or more. For example, a total of exactly 3 shows
            // it even though all three rows are already visible.
            if (bean.getNum() >= 3) {
                moreTv.setVisibility(View.VISIBLE);
            } else {
                moreTv.setVisibility(View.GONE);
            }
        }
    }

    private void initContent(PhotoTextDetialsBean bean) {
        if (bean != null) {
            if (bean.getList() != null) {
                PhotoTextDetialsBean.ListBean listBean = bean.getList();
                readCountTv.setText("阅读:" + listBean.getViews_num());
                comment_countTv.setText(listBean.getComment_num() + "");
                comment_contentTv.setText("(" + listBean.getComment_num() + ")");
                likeCountTv.setText(listBean.getLike_num() + "");
                // 1 marks the item as liked, sets the liked icon and hides the count. 0 only
                // clears the flag and leaves the icon as laid out. Any other value leaves isLike
                // unchanged.
                switch (listBean.getUser_like()) {
                    case 0:
                        isLike = false;
                        break;
                    case 1:
                        isLike = true;
                        likeIv.setImageResource(R.drawable.like_it_icon);
                        likeCountTv.setVisibility(View.GONE);
                        break;
                }
                if (listBean.getImagetext_content() != null) {
                    PhotoTextDetialsBean.ListBean.ImagetextContentBean contentBean = listBean.getImagetext_content();
                    MyImageLoader.loadImage(contentBean.getFilepath(),authorIv, ImageUtil.getCircleOptions());
                    authorNameTv.setText(contentBean.getNickname() + "");
                    title = contentBean.getTitle();
                    titleTv.setText(title + "");
                    // createtime is in seconds. Multiplying by 1000L does the math in long, so
                    // 1500000000 becomes 1500000000000 ms instead of overflowing int.
                    createTimeTv.setText(Util.time2String3(contentBean.getCreatetime() * 1000L) + "");
                    // Paid content (free 0) that has not been bought (is_buy 0) shows the hint and
                    // buy bar, hides the normal bottom bar and stores the price for the buy
                    // button. Anything else counts as readable content.
                    if (contentBean.getFree() == 0 && listBean.getIs_buy() == 0) {
                        hintLayout.setVisibility(View.VISIBLE);
                        bottom_buy_layout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        price = contentBean.getPrice();
                        priceTv.setText(price + "");
                    } else {
                        hintLayout.setVisibility(View.GONE);
                        bottom_buy_layout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        // The link is only turned on here; initComment decides when to hide it.
                        if (listBean.getComment_num() >= 3) {
                            moreTv.setVisibility(View.VISIBLE);
                        }
                        // The content's own publish value overrides the intent-based bottom bar: 0
                        // hides it and the comments, 1 shows both, and other values leave the
                        // VISIBLE set just above.
                        switch (contentBean.getPublish()) {
                            case 0:
                                bottomLayout.setVisibility(View.GONE);
                                commentsLayout.setVisibility(View.GONE);
                                break;
                            case 1:
                                bottomLayout.setVisibility(View.VISIBLE);
                                commentsLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
                // Old views are removed first so a refresh after payment or a publish change does
                // not duplicate the body. Each detail entry becomes one PhotoTextItemView, in list
                // order.
                if (listBean.getDetail_list() != null) {
                    contentLayout.removeAllViews();
                    List<PhotoTextDetialsBean.ListBean.DetailListBean> detailBeans = listBean.getDetail_list();
                    for (int i = 0; i < detailBeans.size(); i++) {
                        PhotoTextItemView view = new PhotoTextItemView(this, detailBeans.get(i));
                        contentLayout.addView(view);
                    }

                }

            }
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils barColorSetUtils = new TopBarColorSetUtils();
        barColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    public void chanageBar() {

    }


    /**
     * Completes the code-1006 path: after a successful login the detail and comments are fetched
     * again with the new token.
     */
    @Override
    protected void onLoginResult(boolean isLogin) {
        if (isLogin) {
            refreshContent();
        }
    }

    /**
     * Set from user_like in initContent, flipped by the like click before the request finishes,
     * and set back to the opposite of the requested state by likeIt when the request fails.
     */
    private boolean isLike = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.inputCommentTv:
                showCommentLayout(id);
                break;
            case R.id.menuIv:
                // Authors get the local edit, publish and delete popup; others get the shared menu
                // from RequestUtil, keyed by the content id as a string.
                if (isAuthor) {
                    showMenu();
                } else {
                    RequestUtil.showMenu(this, id + "");
                }

                break;
            // The comment header and the more link fall through to the same screen, opened for a
            // result so the preview can reload.
            case R.id.commentLayout:
            case R.id.moreTv:
                Intent intent = new Intent(this, AllCommentActivity.class);
                intent.putExtra("id", id);
                startActivityForResult(intent, COMMENT_CODE);
                break;
            case R.id.likeLayout:
                // The flag flips as soon as the request is sent. A second tap before the response
                // therefore sends the opposite status based on the already flipped value.
                if (isLike) {
                    likeIt(id + "", false);
                    isLike = false;
                } else {
                    likeIt(id + "", true);
                    isLike = true;
                }
                break;
            // Passes id, price, title and type 1 to the payment screen. title stays null if the
            // detail has not loaded yet.
            case R.id.buyBtn:
                Intent intent2 = new Intent(this, ShowPaymentActivity.class);
                intent2.putExtra("id", id);
                intent2.putExtra("price", price);
                intent2.putExtra("title", title);
                intent2.putExtra("type", 1);
                startActivityForResult(intent2, PAY_REQUEST_CODE);
                break;
        }
    }

    /**
     * Fills the screen with the author menu. The publish toggle's label and top icon depend on the
     * current publish value, and the publish toggle and delete actions both go through showDialog.
     */
    private void showMenu() {
        View contentView = View.inflate(this, R.layout.show_author_menu_layout, null);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg2));
        window.showAtLocation(contentView, Gravity.BOTTOM, -1, -1);
        window.setTouchable(false);

        TextView changeStateTv = (TextView) contentView.findViewById(R.id.changeStateTv);
        switch (publish) {
            case 1:
                changeStateTv.setText("下架");
                // setBounds is needed because setCompoundDrawables draws a drawable only inside
                // the bounds it already has.
                Drawable drawable = getResources().getDrawable(R.drawable.show_down_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null, drawable, null, null);
                break;
            default:
                changeStateTv.setText("上架");
                Drawable drawable2 = getResources().getDrawable(R.drawable.show_up_icon);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null, drawable2, null, null);
                break;
        }
        // Tapping the background and the share entry both just close the popup.
        contentView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        contentView.findViewById(R.id.shareTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        contentView.findViewById(R.id.editTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoAndTextActivity.this, CreatePhotoTextActivity.class);
                intent.putExtra("type", "edit");
                intent.putExtra("id", id);
                startActivity(intent);
                window.dismiss();
            }
        });
        // publish 1 asks for take-down (dialog type 1); any other value asks for put-up (dialog
        // type 0).
        changeStateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (publish) {
                    case 1:
                        showDialog(id, "确定下架?", 1);
                        break;
                    default:
                        showDialog(id, "确定上架?", 0);
                        break;
                }
                window.dismiss();
            }
        });
        // Both branches use dialog type 2; only the warning text changes with the publish state.
        contentView.findViewById(R.id.deleteTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (publish) {
                    case 1:
                        showDialog(id, "删除该单品后,该单品将直接下架,是否确定?", 2);
                        break;
                    default:
                        showDialog(id, "确定直接删除该单品吗?", 2);
                        break;
                }
                window.dismiss();
            }
        });
    }

    /**
     * type selects the confirm action: 0 publishes, 1 takes down, 2 deletes. The dialog cannot be
     * cancelled, so only its two buttons close it.
     */
    private void showDialog(int id, String content, final int type) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setView(R.layout.assignment_answer_sheet_dialog_layout);// 设置弹出框加载的布局
        build.setCancelable(false);
        // The views are looked up after show(), once the dialog has inflated its layout.
        final AlertDialog dialog = build.show();

        TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        final TextView enterTv = (TextView) dialog.findViewById(R.id.enterTv);
        // The id rides on the confirm button's tag and is read back when it is clicked.
        enterTv.setTag(id);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                switch (type) {
                    case 0:
                        upAndDownFrame(id + "", true);
                        break;
                    case 1:
                        upAndDownFrame(id + "", false);
                        break;
                    case 2:
                        deleteWritting(id);
                        break;
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * isUp true sends publish "1" and false sends "2".
     */
    private void upAndDownFrame(String id, boolean isUp) {
        String token = SaveUtil.getString(this, "login_msg", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", id);
        if (isUp) {
            params.put("publish", "1");
        } else {
            params.put("publish", "2");
        }

        RequestUtil.upOrDownFrame(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "upOrDownFrame=" + object);
                try {
                    JSONObject obj = new JSONObject(object + "");
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        switch (code) {
                            case 1000:
                                Toast.makeText(PhotoAndTextActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
                                // The local state flips based on its previous value, not on isUp.
                                // A take-down also switches this.id to the response's lastid, so
                                // the next refresh loads that id. A response without lastid throws
                                // JSONException here, which is caught after the toast and before
                                // the refresh.
                                if (publish == 1) {
                                    publish = 2;
                                    PhotoAndTextActivity.this.id = obj.getInt("lastid");
                                    bottomLayout.setVisibility(View.GONE);
                                } else {
                                    publish =1;
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                                // Reloads the detail and comments with the possibly new id.
                                refreshContent();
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
     * On code 1000 a toast is shown and the screen closes; other codes and network errors leave it
     * open without notice.
     */
    private void deleteWritting(int id) {
        String token = SaveUtil.getString(this, "login_msg", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", id + "");
        RequestUtil.deleteWritting(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "deleteWritting=" + object);
                try {
                    JSONObject obj = new JSONObject(object + "");
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        switch (code) {
                            case 1000:
                                Toast.makeText(PhotoAndTextActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                finish();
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
     * The popup sits at the bottom, and tapping bgView closes it. TextUtils.isEmpty only rejects
     * zero-length text, so a comment of spaces is still sent.
     */
    private void showCommentLayout(final int id) {
        View contentView = getLayoutInflater().inflate(R.layout.comment_input_layot, null);
        final EditText inputCommentEt = (EditText) contentView.findViewById(R.id.inputCommentEt);
        View bgView = contentView.findViewById(R.id.bgView);
        Button sendBtn = (Button) contentView.findViewById(R.id.sendBtn);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg));
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        window.setTouchable(true);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = inputCommentEt.getText().toString();
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(PhotoAndTextActivity.this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(comment, id, window);
                }
            }
        });
        // Show the soft keyboard once the popup has been laid out
        final Timer timer = new Timer();
        // One-shot task after 300 ms. Cancelling inside run stops the timer's thread, and the
        // focus and keyboard calls are posted to the UI thread because TimerTask runs on the
        // timer's own thread.
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        inputCommentEt.setFocusable(true);
                        inputCommentEt.setFocusableInTouchMode(true);
                        inputCommentEt.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) PhotoAndTextActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inputCommentEt, 0);
                    }
                });
            }
        }, 300);
    }

    /**
     * The popup closes only on code 1000, so a failed send keeps the typed text for another try.
     * The preview then reloads page 1.
     */
    private void sendComment(String comment, int id, final PopupWindow window) {
        Map<String, String> params = new HashMap<>();
        String token = SaveUtil.getString(this, "login_msg", "token", "");
        params.put("token", token);
        params.put("content_id", id + "");
        params.put("content", comment);
        RequestUtil.sendArticleComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject obj = new JSONObject(object + "");
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        switch (code) {
                            case 1000:
                                if (window != null && window.isShowing()) {
                                    window.dismiss();
                                }
                                getCommentList();
                                Toast.makeText(PhotoAndTextActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(PhotoAndTextActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.SEND_ARTICLE_COMMENT);
    }

    /**
     * status "1" likes and "0" unlikes. On code 1000 the icon and visibility follow beLike and the
     * count comes from favorite_num. Any other code, a parse error or a network error sets isLike
     * back to !beLike.
     */
    private void likeIt(String id, final boolean beLike) {
        Map<String, String> params = new HashMap<>();
        String token = SaveUtil.getString(this, "login_msg", "token", "");
        params.put("token", token);
        params.put("content_id", id);
        if (beLike) {
            params.put("status", "1");
        } else {
            params.put("status", "0");
        }
        RequestUtil.likeIt(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "likeIt=" + object);
                try {
                    JSONObject obj = new JSONObject(object + "");
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        switch (code) {
                            case 1000:
                                if (beLike) {
                                    likeIv.setImageResource(R.drawable.like_it_icon);
                                    likeCountTv.setVisibility(View.GONE);
                                } else {
                                    likeIv.setImageResource(R.drawable.like_icon);
                                    likeCountTv.setVisibility(View.VISIBLE);
                                }
                                likeCountTv.setText(obj.getInt("favorite_num") + "");
                                break;
                            default:
                                isLike = !beLike;
                                toastErrorMsg(obj);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLike = !beLike;
                }
            }

            @Override
            public void error(String msg) {
                isLike = !beLike;
                Toast.makeText(PhotoAndTextActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.LIKE_IT);

    }
    /**
     * Only RESULT_OK returns are handled: payment reloads everything, and the comments screen
     * reloads only the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PAY_REQUEST_CODE:
                    refreshContent();
                    break;
                case COMMENT_CODE:
                    getCommentList();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
