/*
 * Shows one video item chosen by the intent's "id": it loads the item's details and a
 * three-comment preview from the server, plays the video in an embedded VideoPlayFragment, and
 * switches between a 16:9 portrait player and landscape fullscreen. Viewers can like, comment on,
 * or buy the item. Authors get a popup menu to publish, unpublish or delete it, each confirmed in
 * a dialog. Every server callback parses a JSON body and acts only on the "code" values it checks
 * for, with 1000 as the branch that applies data. The callbacks share the fields id, publish,
 * isLike, price and title, so a later request always uses what an earlier response stored.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.prilato.xiangxue.event.OnOutScreenEvent;
import com.prilato.xiangxue.event.OnScreenEvent;
import com.prilato.xiangxue.ui.adapter.CommentListViewAdapter;
import com.prilato.xiangxue.ui.fragment.VideoPlayFragment;
import com.prilato.xiangxue.ui.more.ShowPaymentActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.MyImageView;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.weight.MyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频内容详情
 */
public class VideoContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for onActivityResult: a finished payment reloads the whole item, and a return
     * from the full comment list reloads only the comment preview.
     */
    private static final int PAY_REQUEST_CODE = 1600;
    private static final int COMMENT_CODE = 1700;
    private FrameLayout playFL;
    private View statusView;

    /**
     * True while the player fills the landscape screen; onBackPressed reads it to leave fullscreen
     * instead of closing the screen.
     */
    private boolean isScreen = false;
    private RelativeLayout titleBar;
    private RelativeLayout likeLayout;
    private TextView readCountTv;
    private TextView comment_countTv;
    private TextView comment_contentTv;
    private TextView likeCountTv;
    private ImageButton complaintIBtn;
    /**
     * Item id from the intent, or -1 when the extra is absent, in which case initData starts no
     * request. Unpublishing replaces it with the "lastid" the server returns.
     */
    private int id;
    private VideoPlayFragment videoFragment;
    private TextView titleTv;
    private TextView textContentTv;
    private TextView authorNameTv;
    private TextView createTimeTv;
    private MyImageView coverIv;
    private LinearLayout bottomLayout;
    private ImageView likeIv, authorIv;

    private ListView listView;
    private CommentListViewAdapter adapter;
    /**
     * Mirrors the server's like state: initContent sets it from user_like, and likeIt changes it
     * only after a 1000 answer.
     */
    private boolean isLike;
    private TextView inputCommentTv;
    /**
     * Publish state, starting from the intent extra (default -1). The value 1 shows the bottom bar
     * and offers "下架" in the author menu; every other value is treated as unpublished.
     * upAndDownFrame flips it after a successful change.
     */
    private int publish;
    private boolean isAuthor;
    private String videoPath;
    private TextView priceTv;
    private LinearLayout bottom_buy_layout;
    private RelativeLayout bottom_layout;
    private TextView moreTv;
    private LinearLayout hintLayout;
    private LinearLayout commentsLayout;
    private String title;
    /**
     * Stays "0.00" unless initContent finds the item is paid and not yet bought; the buy button
     * sends whatever value it holds to the payment screen.
     */
    private String price = "0.00";

    @Override
    public int getLayoutRes() {
        return R.layout.activity_video_content;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration lets the two onEventMainThread handlers receive fullscreen events;
        // onDestroy unregisters to balance it.
        EventBus.getDefault().register(this);
        authorIv = (ImageView) findViewById(R.id.authorIv);
        likeIv = (ImageView) findViewById(R.id.likeIv);
        authorNameTv = (TextView) findViewById(R.id.authorNameTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        readCountTv = (TextView) findViewById(R.id.readCountTv);
        createTimeTv = (TextView) findViewById(R.id.createTimeTv);
        comment_contentTv = (TextView) findViewById(R.id.comment_contentTv);
        comment_countTv = (TextView) findViewById(R.id.comment_countTv);
        likeCountTv = (TextView) findViewById(R.id.likeCountTv);
        inputCommentTv = (TextView) findViewById(R.id.inputCommentTv);
        likeLayout = (RelativeLayout) findViewById(R.id.likeLayout);
        coverIv = (MyImageView) findViewById(R.id.coverIv);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        textContentTv = (TextView) findViewById(R.id.textContentTv);
        playFL = (FrameLayout) findViewById(R.id.playFL);

        listView = (MyListView) findViewById(R.id.listView);
        complaintIBtn = (ImageButton) findViewById(R.id.complaintIBtn);

        moreTv = (TextView) findViewById(R.id.moreTv);
        hintLayout = (LinearLayout) findViewById(R.id.hintLayout);
        commentsLayout = (LinearLayout) findViewById(R.id.commentsLayout);
        priceTv = (TextView) findViewById(R.id.priceTv);
        bottom_buy_layout = (LinearLayout) findViewById(R.id.bottom_buy_Layout);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_Layout);

        findViewById(R.id.buyBtn).setOnClickListener(this);
        inputCommentTv.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        findViewById(R.id.menuIv).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.commentLayout).setOnClickListener(this);
        // The player fragment is created here, before initData fires the details request, so
        // initContent finds videoFragment non-null and can hand it the video path.
        initPlayHeight();
        initData();
    }

    /**
     * Sets first visibility from intent extras; initContent later overrides bottomLayout and the
     * buy bar once the server's own free, is_buy and publish values arrive.
     */
    private void initData() {
        publish = getIntent().getIntExtra("publish", -1);
        isAuthor = getIntent().getBooleanExtra("isAuthor", false);
        if (isAuthor) {
            bottom_layout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
        }
        switch (publish) {
            case 1:
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            default:
                bottomLayout.setVisibility(View.GONE);
                break;
        }
        id = getIntent().getIntExtra("id", -1);
        // Only with a real id is the comment adapter attached and the content loaded; with -1 the
        // screen keeps its layout defaults.
        if (id != -1) {
            adapter = new CommentListViewAdapter(this, null);
            listView.setAdapter(adapter);
            refreshContent();
        }

    }

    /**
     * Shows the loading indicator and asks for the "video" details of id. On 1000 the whole
     * response is mapped by Gson into VideoDetailsBean and shown. On 1006 the error is shown and
     * login is started, and onLoginResult calls this method again after a successful login. Every
     * other code only shows the server's message.
     */
    private void refreshContent() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", id + "");
        params.put("type", "video");
        RequestUtil.getContentDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                cancelLoading();
                LogUtils.e(TAG, "getContentDetails=" + object);
                try {
                    // A body that is not JSON throws JSONException, which is only printed; the
                    // loading indicator has already been cancelled above, so the screen just stays
                    // as it was.
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                VideoDetailsBean videoDetailsBean = gson.fromJson(object + "", VideoDetailsBean.class);
                                initContent(videoDetailsBean);
                                break;
                            case 1006:
                                toastErrorMsg(root);
                                toLogin();
                                break;
                            default:
                                toastErrorMsg(root);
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
                Toast.makeText(VideoContentActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_CONTENT_DETAILS);
        // The comment preview is requested at the same time as the details, not after them, so the
        // two callbacks may arrive in either order.
        getCommentList();

    }

    /**
     * Fills counters and like state, then picks a layout. A paid item the user hasn't bought shows
     * the hint and buy bar. Otherwise the content's own publish flag decides whether the bottom
     * bar and comments are shown.
     */
    private void initContent(VideoDetailsBean videoDetailsBean) {
        if (videoDetailsBean != null && videoDetailsBean.getList() != null) {
            VideoDetailsBean.ListBean listBean = videoDetailsBean.getList();
            readCountTv.setText("阅读:" + listBean.getViews_num());
            comment_countTv.setText(listBean.getComment_num() + "");
            comment_contentTv.setText("(" + listBean.getComment_num() + ")");
            likeCountTv.setText(listBean.getLike_num() + "");
            // Only 0 and 1 are handled; any other user_like value leaves isLike and the icon
            // unchanged. While liked, the count label is hidden.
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

            if (listBean.getVideo_content() != null) {
                VideoDetailsBean.ListBean.VideoContentBean bean = listBean.getVideo_content();
                MyImageLoader.loadImage(bean.getFilepath(), authorIv, ImageUtil.getCircleOptions());
                authorNameTv.setText(bean.getNickname() + "");
                title = bean.getTitle();
                titleTv.setText(title + "");
                textContentTv.setText(bean.getText() + "");

                // createtime is multiplied into milliseconds with a long literal, so a seconds
                // value such as 1500000000 becomes 1500000000000 ms without passing through int
                // arithmetic, even if the getter returns an int.
                createTimeTv.setText(Util.time2String3(bean.getCreatetime() * 1000L) + "");

                // Locked case: free is 0 and is_buy is 0. Then the bottom bar is hidden in favour
                // of the buy bar, and the server's price is kept for the payment intent.
                if (bean.getFree() == 0 && listBean.getIs_buy() == 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                    bottom_buy_layout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    price = bean.getPrice();
                    priceTv.setText(price + "");
                } else {
                    hintLayout.setVisibility(View.GONE);
                    bottom_buy_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    // This branch only ever shows "more"; initComment both shows and hides it,
                    // from the comment total.
                    if (listBean.getComment_num() >= 3) {
                        moreTv.setVisibility(View.VISIBLE);
                    }
                    // Publish values other than 0 and 1 leave the visibility set just above:
                    // bottom bar shown, comments layout as it was.
                    switch (bean.getPublish()) {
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

                // The video path and thumbnail go to the fragment in both the locked and unlocked
                // branches.
                videoPath = bean.getVideo();
                if (videoFragment != null) {
                    videoFragment.setVideoPath(videoPath);
                    videoFragment.setCoverIv(bean.getThumb());
                }
            }
        }
    }


    /**
     * Sizes the player frame to 16:9 of the screen width. For example, 1080 px wide gives 1080 × 9
     * / 16 = 607.5, truncated to 607 px. It then adds the player fragment into that frame.
     */
    private void initPlayHeight() {
        int width = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playFL.getLayoutParams();
        layoutParams.height = (int) (width * 9.0 / 16.0);
        playFL.setLayoutParams(layoutParams);

        videoFragment = new VideoPlayFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.playFL, videoFragment).commitAllowingStateLoss();
    }

    /**
     * The orientation, not the fullscreen events, drives the layout. Portrait restores the normal
     * layout and landscape expands the player, with isScreen following along. An undefined
     * orientation changes nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playOutScreen();
            isScreen = false;
        }
        //横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playScreen();
            isScreen = true;
        }
    }

    /**
     * Runs after rotating back to portrait, so widthPixels is the portrait width again and the
     * 16:9 height is recomputed from it. The fragment is then told it is no longer fullscreen.
     */
    private void playOutScreen() {
        statusView.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        int width = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playFL.getLayoutParams();
        layoutParams.height = (int) (width * 9.0 / 16.0);
        playFL.setLayoutParams(layoutParams);
        if (videoFragment != null) {
            videoFragment.changePlayVideo(false);
        }
    }

    /**
     * Hides the title bar and the status view and gives the frame fresh MATCH_PARENT params in
     * both directions. The new params object carries no positioning rules from the earlier one.
     */
    private void playScreen() {
        titleBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        playFL.setLayoutParams(layoutParams);
        if (videoFragment != null) {
            videoFragment.changePlayVideo(true);
        }
    }

    /**
     * Sets the fullscreen window flag and asks for landscape; the layout change itself follows
     * when the rotation reaches onConfigurationChanged.
     */
    public void onEventMainThread(OnScreenEvent event) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Window.setFlags keeps only the bits of the first argument that fall inside the mask. With
     * FLAG_FULLSCREEN as the mask, the fullscreen bit is cleared and FLAG_FORCE_NOT_FULLSCREEN is
     * not set. Portrait is then requested, which leads to playOutScreen.
     */
    public void onEventMainThread(OnOutScreenEvent event) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void chanageBar() {

    }

    /**
     * Creates the coloured status view; playScreen and playOutScreen toggle it, so it must exist
     * before the first rotation.
     */
    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        statusView = topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    /**
     * Reached after a login started by the 1006 branch of refreshContent; a failed login leaves
     * the screen unchanged.
     */
    @Override
    protected void onLoginResult(boolean loginSuccess) {
        if (loginSuccess) {
            refreshContent();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.inputCommentTv:
                if (id != -1) {
                    showCommentLayout(id);
                }

                break;
            // Authors get the local publish/delete menu; everyone else gets the shared menu built
            // by RequestUtil for this id.
            case R.id.menuIv:
                if (isAuthor) showMenu();
                else RequestUtil.showMenu(this, id + "");
                break;
            // Both the comment counter row and the "more" link open the full comment list, whose
            // RESULT_OK return reloads the preview.
            case R.id.commentLayout:
            case R.id.moreTv:
                Intent commentIntent = new Intent(this, AllCommentActivity.class);
                commentIntent.putExtra("id", id);
                startActivityForResult(commentIntent, COMMENT_CODE);
                break;
            case R.id.likeLayout:
                // The flag, the icon and the count change only when the server answers 1000.
                if (isLike) {
                    likeIt(id + "", false);
                } else {
                    likeIt(id + "", true);

                }
                break;

            // The payment screen gets id, price, title and the fixed type 5; a RESULT_OK return
            // reloads the item so the paywall layout can change.
            case R.id.buyBtn:
                Intent paymentIntent = new Intent(this, ShowPaymentActivity.class);
                paymentIntent.putExtra("id", id);
                paymentIntent.putExtra("price", price);
                paymentIntent.putExtra("title", title);
                paymentIntent.putExtra("type", 5);
                startActivityForResult(paymentIntent, PAY_REQUEST_CODE);
                break;
        }
    }

    /**
     * Shows a full-screen popup over a backdrop. The state button reads "下架" with a down icon when
     * publish is 1 and "上架" with an up icon otherwise; each icon needs explicit bounds because
     * setCompoundDrawables draws nothing without them.
     */
    private void showMenu() {
        View contentView = View.inflate(this, R.layout.show_author_menu_layout, null);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg2));
        window.showAtLocation(contentView, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setTouchable(false);
        TextView changeStateTv = (TextView) contentView.findViewById(R.id.changeStateTv);
        Drawable topDrawable1;
        switch (publish) {
            case 1:
                changeStateTv.setText("下架");
                topDrawable1 = getResources().getDrawable(R.drawable.show_down_icon);
                topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null, topDrawable1, null, null);
                break;

            default:
                changeStateTv.setText("上架");
                topDrawable1 = getResources().getDrawable(R.drawable.show_up_icon);
                topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null, topDrawable1, null, null);
                break;
        }

        // Tapping the backdrop view closes the menu; the share entry also only closes it.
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
                Toast.makeText(VideoContentActivity.this, "该类型单品不支持移动端编辑，如您需要修改请在电脑上操作!", Toast.LENGTH_LONG).show();
                window.dismiss();
            }
        });

        // Maps the current state to a dialog type: published (1) asks to take down (type 1),
        // anything else asks to put up (type 0).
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
        // Delete is always type 2; only the warning text depends on whether the item is published.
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
     * The dialog cannot be cancelled, so only its two buttons close it. Its views exist only after
     * builder.show() has built the layout, which is why every lookup comes after that call.
     */
    private void showDialog(int id, String content, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoContentActivity.this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();

        TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);

        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView enterTv = (TextView) dialog.findViewById(R.id.enterTv);
        // The item id rides on the confirm button's tag and is read back in the click handler.
        // Type 0 publishes, type 1 unpublishes, type 2 deletes, and any other type only closes the
        // dialog.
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
     * Sends publish "1" to put the item up and "2" to take it down. A 1000 answer flips the local
     * publish state and reloads the item; other codes and network errors change nothing and show
     * nothing.
     */
    private void upAndDownFrame(final String id, final boolean isUp) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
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
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Toast.makeText(VideoContentActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
                                // Taking down stores the server's "lastid" as the new id before
                                // refreshContent runs, so the reload asks for that id. If lastid
                                // is absent, getInt throws after publish has already been set to
                                // 2, and the refresh is skipped.
                                if (publish == 1) {
                                    publish = 2;
                                    VideoContentActivity.this.id = root.getInt("lastid");
                                    bottomLayout.setVisibility(View.GONE);
                                } else {
                                    publish = 1;
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                                refreshContent();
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
        }, params, IcApi.UP_OR_DOWN);
    }

    /**
     * On 1000 the screen closes after the toast; any other code or a network error leaves it open
     * with no message.
     */
    private void deleteWritting(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", id + "");
        RequestUtil.deleteWritting(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "deleteWritting=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Toast.makeText(VideoContentActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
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

    /**
     * Sends status "1" to like and "0" to unlike. The count label is refreshed from the response's
     * favorite_num even while it is hidden, so it is current when an unlike shows it again.
     */
    private void likeIt(String id, final boolean beLike) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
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
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                isLike = beLike;
                                if (beLike) {
                                    likeIv.setImageResource(R.drawable.like_it_icon);
                                    likeCountTv.setVisibility(View.GONE);
                                } else {
                                    likeIv.setImageResource(R.drawable.like_icon);
                                    likeCountTv.setVisibility(View.VISIBLE);

                                }
                                likeCountTv.setText(root.getInt("favorite_num") + "");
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
        }, params, IcApi.LIKE_IT);
    }


    /**
     * Opens a focusable input popup at the bottom; the backdrop closes it. TextUtils.isEmpty
     * rejects only null or zero-length text, so whitespace-only comments are sent.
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
                String str = inputCommentEt.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(VideoContentActivity.this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(str, id, window);
                }
            }
        });

        // Show the soft keyboard once the popup has been laid out
        final Timer timer = new Timer();
        // Timer runs its task on a background thread, so the focus and keyboard calls are posted
        // with runOnUiThread. Cancelling inside run ends the timer thread after its single 300 ms
        // run.
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        inputCommentEt.setFocusable(true);
                        inputCommentEt.setFocusableInTouchMode(true);
                        inputCommentEt.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inputCommentEt, 0);
                    }
                });

            }
        }, 300);
    }

    /**
     * On 1000 the popup is closed if it is still open and the preview is reloaded. Other codes
     * leave the popup and its typed text in place with no message.
     */
    private void sendComment(String str, final int id, final PopupWindow window) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content_id", id + "");
        params.put("content", str);
        RequestUtil.sendArticleComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "sendArticleComment..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                // The showing check covers a popup the user already dismissed
                                // while the request was in flight.
                                if (window != null && window.isShowing()) {
                                    window.dismiss();
                                }
                               getCommentList();
                                Toast.makeText(VideoContentActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(VideoContentActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.SEND_ARTICLE_COMMENT);
    }

    /**
     * Always asks for page 1 with limit 3, the size of the preview. Code 1000 clears the list and
     * rebuilds it, 1026 clears it and hides "more", and any other code leaves the list as it was.
     */
    private void getCommentList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content_id", id + "");
        params.put("limit", "3");
        params.put("page", "1");
        RequestUtil.getCommentList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getCommentList..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                if (adapter != null) adapter.clear();
                                Gson gson = new Gson();
                                ContentCommentListBean contentCommentListBean = gson.fromJson(object + "", ContentCommentListBean.class);
                                initComment(contentCommentListBean);
                                break;
                            case 1026:
                                if (adapter != null) adapter.clear();
                                moreTv.setVisibility(View.GONE);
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
        }, params, IcApi.GET_ARTICLE_COMMENT);
    }

    /**
     * Copies at most three comments even if the server sends more: a list of 5 keeps items 0 to 2.
     * The counters use the server's total, and "more" shows once that total is 3 or more. A null
     * list leaves the adapter as the caller left it, which after a 1000 answer is already empty.
     */
    private void initComment(ContentCommentListBean contentCommentListBean) {
        if (contentCommentListBean != null) {
            if (contentCommentListBean.getList() != null) {
                List<ContentCommentListBean.ListBean> beanList = new ArrayList<>();
                for (int i = 0; i < contentCommentListBean.getList().size(); i++) {
                    if (beanList.size() < 3) {
                        beanList.add(contentCommentListBean.getList().get(i));
                    }
                }
                adapter.setData(beanList);
            }
            comment_countTv.setText(contentCommentListBean.getNum() + "");
            comment_contentTv.setText("(" + contentCommentListBean.getNum() + ")");
            if (contentCommentListBean.getNum() >= 3) {
                moreTv.setVisibility(View.VISIBLE);
            } else {
                moreTv.setVisibility(View.GONE);
            }

        }
    }


    /**
     * In fullscreen, Back posts OnOutScreenEvent, which this activity's own handler receives,
     * restoring portrait rather than closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (isScreen) {
            EventBus.getDefault().post(new OnOutScreenEvent());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only RESULT_OK results act. A payment reloads the full item, which also reloads the
     * comments; the comment screen reloads just the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView so the bus stops delivering events to this
        // activity.
        EventBus.getDefault().unregister(this);

    }
}
