/*
 * Shows one audio item chosen by the "id" intent extra: it loads its details and first comments,
 * plays its audio with a seek bar, and lets the reader like it, comment on it, buy it, or, as
 * author, publish, unpublish or delete it. initView binds every view and then calls initData,
 * which reads the intent extras and, when an id is present, creates the comment adapter and calls
 * refreshContent. refreshContent fetches the details, which initContent renders, and also starts
 * getCommentList, whose result initComment renders. Playback is a small state machine in state,
 * with a MediaPlayer, a prepared flag and a once-a-second playTimer that moves the seek bar unless
 * userTouch is set. Results from the payment and all-comments screens trigger reloads, and
 * onDestroy releases the player and timer.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AudioDetailsBean;
import com.prilato.xiangxue.bean.ContentCommentListBean;
import com.prilato.xiangxue.ui.adapter.CommentListViewAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable view bound in initView is routed through
 * the single onClick switch on view id.
 */
public class AudioContentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView authorIv, likeIv;
    private TextView authorNameTv, titleTv, readCountTv, createTimeTv, comment_countTv, likeCountTv, inputCommentTv,priceTv,moreTv;
    private RelativeLayout likeLayout,bottom_layout;
    /**
     * Local like flag; onClick flips it before the server answers, and likeIt sets it back to the
     * opposite of the request when the request does not succeed.
     */
    private boolean isLike = false;
    private LinearLayout bottomLayout, hintLayout,commentsLayout,bottom_buy_layout;
    private TextView comment_contentTv;
    private MyImageView coverIv;
    private TextView textContentTv, currTimeTv, endTimeTv;
    private SeekBar progressSeekBar;
    private MyListView listView;
    private ScrollView scrollView;
    private ImageView pause_startIv;
    private RelativeLayout contralLayout;
    /**
     * Repeating timer that pushes playback position to the UI; created in playAudio and cancelled
     * and nulled by stopAudio and by the completion listener.
     */
    private Timer playTimer;
    /**
     * Audio URL taken from the details; when empty the controls are hidden and a play tap only
     * shows a toast.
     */
    private String audioPath;
    private boolean isAuthor;//是否是作者
    /**
     * Publish state from the "publish" extra, -1 when absent; only 1 counts as published, and
     * upAndDownFrame rewrites it after a successful change.
     */
    private int publish;
    private String title;
    /**
     * Stays "0.00" until initContent finds a paid, unbought item, and is what the buy button
     * passes to the payment screen.
     */
    private String price = "0.00";
    /**
     * Item id from the intent, -1 when absent; with -1 nothing is loaded and the comment popup is
     * not opened, and a successful unpublish replaces it with the server's "lastid".
     */
    private int id;
    /**
     * Created only in initData when the id is valid, and refilled by getCommentList with at most
     * three comments.
     */
    private CommentListViewAdapter adapter;
    /**
     * Request codes that let onActivityResult tell a finished payment (full reload) from a return
     * from the comment list (comments only).
     */
    private static final int PAY_REQUEST_CODE = 1600;
    private static final int COMMENT_CODE = 1700;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_audio_content;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        authorIv = (ImageView) findViewById(R.id.authorIv);
        likeIv = (ImageView) findViewById(R.id.likeIv);
        authorNameTv = (TextView) findViewById(R.id.authorNameTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        readCountTv = (TextView) findViewById(R.id.readCountTv);
        createTimeTv = (TextView) findViewById(R.id.createTimeTv);
        comment_countTv = (TextView) findViewById(R.id.comment_countTv);
        likeCountTv = (TextView) findViewById(R.id.likeCountTv);
        inputCommentTv = (TextView) findViewById(R.id.inputCommentTv);
        likeLayout = (RelativeLayout) findViewById(R.id.likeLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        comment_contentTv = (TextView) findViewById(R.id.comment_contentTv);
        coverIv = (MyImageView) findViewById(R.id.coverIv);
        textContentTv = (TextView) findViewById(R.id.textContentTv);
        progressSeekBar = (SeekBar) findViewById(R.id.progressSeekBar);
        listView = (MyListView) findViewById(R.id.listView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        currTimeTv = (TextView) findViewById(R.id.currTimeTv);
        pause_startIv = (ImageView) findViewById(R.id.pause_startIv);
        contralLayout = (RelativeLayout) findViewById(R.id.contralLayout);
        hintLayout = (LinearLayout) findViewById(R.id.hintLayout);
        commentsLayout= (LinearLayout) findViewById(R.id.commentsLayout);
        priceTv= (TextView) findViewById(R.id.priceTv);
        bottom_buy_layout= (LinearLayout) findViewById(R.id.bottom_buy_Layout);
        findViewById(R.id.buyBtn).setOnClickListener(this);
        moreTv= (TextView) findViewById(R.id.moreTv);
        bottom_layout= (RelativeLayout) findViewById(R.id.bottom_Layout);

        pause_startIv.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        inputCommentTv.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        findViewById(R.id.menuIv).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.commentLayout).setOnClickListener(this);

        // The seek bar is positioned from screen size before the content loads, so it does not
        // depend on the cover image having arrived.
        resetSeekBarLayout();
        initData();
    }

    /**
     * Sets first visibility from the intent extras; initContent later overrides the bottom bar and
     * comment area from the server's own free, bought and publish values.
     */
    private void initData() {
        publish = getIntent().getIntExtra("publish", -1);//1是上架
        isAuthor = getIntent().getBooleanExtra("isAuthor", false);
        // For the author the bottom bar and the pay hint are hidden at once, before any details
        // arrive.
        if (isAuthor) {//是作者
            bottom_layout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
        }
        switch (publish) {
            case 1://已发布
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            default:
                bottomLayout.setVisibility(View.GONE);
                break;
        }
        id = getIntent().getIntExtra("id", -1);
        // Without an id there is no adapter and no request, so the screen keeps its layout
        // defaults.
        if (id != -1) {
            adapter = new CommentListViewAdapter(this, null);
            listView.setAdapter(adapter);
            refreshContent();
        }
    }

    /**
     * Posts the stored login token, the id and type "audio" to the details endpoint; code 1000 is
     * parsed into AudioDetailsBean and rendered, 1006 shows the message and opens login, other
     * codes only show the message.
     */
    private void refreshContent() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", id + "");
        params.put("type", "audio");
        RequestUtil.getContentDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                cancelLoading();
                LogUtils.e(TAG, "getContentDetails=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    // A reply without "code" is ignored; the loading indicator has already been
                    // cancelled above, so the screen simply keeps its previous content.
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                AudioDetailsBean audioDetailsBean = gson.fromJson(object + "", AudioDetailsBean.class);
                                initContent(audioDetailsBean);
                                break;
                            case 1006://登录已过期
                                toastErrorMsg(root);
                                // After login, onLoginResult calls refreshContent again, so the
                                // request is retried with the new token.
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
                Toast.makeText(AudioContentActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_CONTENT_DETAILS);
        // The comment request is issued right after the details request without waiting for it, so
        // the two responses can arrive in either order.
        getCommentList();
    }
    /**
     * Renders the details only when both the bean and its list part are present; a partial reply
     * leaves earlier content as it was.
     */
    private void initContent(AudioDetailsBean audioDetailsBean) {
        if (audioDetailsBean != null && audioDetailsBean.getList() != null) {
            AudioDetailsBean.ListBean listBean = audioDetailsBean.getList();
            readCountTv.setText("阅读:" + listBean.getViews_num());
            comment_countTv.setText(listBean.getComment_num() + "");
            comment_contentTv.setText("(" + listBean.getComment_num() + ")");
            likeCountTv.setText(listBean.getLike_num() + "");
            // user_like 0 only clears the flag and leaves the icon as set, while 1 switches to the
            // filled icon and hides the count, matching how likeIt shows a successful like.
            switch (listBean.getUser_like()) {
                case 0://未点赞
                    isLike = false;
                    break;
                case 1://已经点赞
                    isLike = true;
                    likeIv.setImageResource(R.drawable.like_it_icon);
                    likeCountTv.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            if (listBean.getAudio_content() != null) {
                currTimeTv.setText("00:00");
                endTimeTv.setText("00:00");
                AudioDetailsBean.ListBean.AudioContentBean bean = listBean.getAudio_content();
                MyImageLoader.loadImage(bean.getFilepath(), authorIv, ImageUtil.getCircleOptions());
                MyImageLoader.loadImage(bean.getThumb(), coverIv, ImageUtil.getDefaultOptions());
                authorNameTv.setText(bean.getNickname() + "");
                title=bean.getTitle();
                titleTv.setText(title + "");
                // The creation time is multiplied by 1000 as a long, e.g. 1500000000 becomes
                // 1500000000000, which would overflow an int product before formatting.
                createTimeTv.setText(Util.time2String3(bean.getCreatetime() * 1000l) + "");
                textContentTv.setText(bean.getText() + "");

                // A paid item (free 0) that is not bought (is_buy 0) gets the pay hint and buy bar
                // and hides the bottom bar; the shown price is also saved for the payment screen.
                if (bean.getFree()==0&&listBean.getIs_buy()==0){//是收费的且未购买的，就需要显示付费界面
                    hintLayout.setVisibility(View.VISIBLE);
                    bottom_buy_layout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    price=bean.getPrice();
                    priceTv.setText(price+"");
                }else {//不收费时显示
                    hintLayout.setVisibility(View.GONE);
                    bottom_buy_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);

                    // The more link is shown here for more than three comments; initComment later
                    // sets it again from the comment list's own count.
                    if (listBean.getComment_num()>3){
                        moreTv.setVisibility(View.VISIBLE);
                    }
                    // The server's publish value decides whether the bottom bar and comments show,
                    // overriding what initData set from the intent.
                    switch (bean.getPublish()) {//状态 0未发布,1已发布
                        case 0:
                            bottomLayout.setVisibility(View.GONE);
                            commentsLayout.setVisibility(View.GONE);
                            break;
                        case 1:
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentsLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
                // The audio length goes through the same formatter that the playback timer feeds
                // with whole seconds.
                endTimeTv.setText(Util.time2String(bean.getAudio_time()) + "");
                audioPath = bean.getAudio();
                // No audio URL hides the play controls entirely; otherwise any running player is
                // released and the button returns to first-play state, so a reload after payment
                // starts playback fresh.
                if (TextUtils.isEmpty(audioPath)) {
                    contralLayout.setVisibility(View.GONE);
                } else {
                    contralLayout.setVisibility(View.VISIBLE);
                    stopAudio();
                    state = 1;
                    pause_startIv.setImageResource(R.drawable.audio_play);
                }
            }
        }
    }

    /**
     * Places the seek bar just above the bottom of a 16:9 area across the screen width; e.g. width
     * 1080 and density 3 give 1080 * 9 / 16 - 15 = 592.5, stored as 592.
     */
    private void resetSeekBarLayout() {
        int width = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressSeekBar.getLayoutParams();
        params.topMargin = (int) (width * 9.0 / 16 - 5 * density);
        progressSeekBar.setLayoutParams(params);
    }

    @Override
    public void initEvent() {
        // The seek bar works in percent (0 to 100), matching what the playback timer writes into
        // it.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the timer's own setProgress calls report fromUser false
                // and so do not seek. E.g. a 200000 ms track dragged to 25 seeks to 50000 ms.
                if (fromUser && mPlayer != null) {
                    int totalDuration = mPlayer.getDuration();
                    int currPosition = (int) (totalDuration * (progress * 1.0 / 100));
                    mPlayer.seekTo(currPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While a finger is on the bar the playback timer skips its updates, so the thumb
                // is not pulled back to the playing position mid-drag.
                userTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userTouch = false;
            }
        });
    }

    /**
     * Left empty, so this screen does nothing in this callback.
     */
    @Override
    public void chanageBar() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });
            }
        }, 100);
    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {
        if (loginSuccess) {
            refreshContent();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv://返回
                finish();
                break;
            case R.id.inputCommentTv://评论
                // Without a valid id there is nothing to comment on, so the popup is not opened.
                if (id != -1) {
                    showCommentLayout(id);
                }
                break;
            case R.id.menuIv://菜单
                if (isAuthor) {//是作者
                    showMenu();
                } else {//不是作者
                    RequestUtil.showMenu(this, id + "");
                }
                break;
            // Both the comment count area and the more link open the full comment list; an OK
            // result reloads the first three comments.
            case R.id.commentLayout:
            case R.id.moreTv:
                Intent commentIntent = new Intent(this, AllCommentActivity.class);
                commentIntent.putExtra("id", id);
                startActivityForResult(commentIntent, COMMENT_CODE);
                break;
            case R.id.likeLayout:
                // The flag is flipped before the request completes, so a second tap sends the
                // opposite request at once; likeIt restores the flag if this one fails.
                if (isLike) {//取消点赞
                    likeIt(id + "", false);
                    isLike = false;
                } else {//点赞
                    likeIt(id + "", true);
                    isLike = true;
                }
                break;
            // Sends id, price, title and type 4 to the payment screen; an OK result triggers a
            // full refresh so the paywall can disappear.
            case R.id.buyBtn://购买
                Intent paymentIntent=new Intent(this, ShowPaymentActivity.class);
                paymentIntent.putExtra("id",id);
                paymentIntent.putExtra("price",price);
                paymentIntent.putExtra("title",title);
                paymentIntent.putExtra("type",4);
                startActivityForResult(paymentIntent,PAY_REQUEST_CODE);
                break;
            // Play button state machine: 1 creates and prepares a new player and goes to 2, 2
            // pauses and goes to 3, 3 resumes and goes to 2.
            case R.id.pause_startIv:
                if (TextUtils.isEmpty(audioPath)) {
                    Toast.makeText(this, "播放源有误！", Toast.LENGTH_SHORT).show();
                    break;
                }
                switch (state) {
                    case 1://第一次播放
                        pause_startIv.setImageResource(R.drawable.audio_pause);
                        state = 2;
                        playAudio();
                        break;
                    case 2://播放中
                        pause_startIv.setImageResource(R.drawable.audio_play);
                        pauseAudio();
                        state = 3;
                        break;
                    case 3://未播放结束
                        pause_startIv.setImageResource(R.drawable.audio_pause);
                        reStart();
                        state = 2;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
    /**
     * Shows the author menu as a full-screen popup; tapping the background view, share or edit
     * dismisses it, and the publish and delete entries open a confirmation first.
     */
    private void showMenu() {
        View contentView = View.inflate(this, R.layout.show_author_menu_layout, null);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg2));
        window.showAtLocation(contentView, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setTouchable(false);
        //上下架
        TextView changeStateTv = (TextView) contentView.findViewById(R.id.changeStateTv);
        // The state entry offers unpublish with the down icon when publish is 1, and publish with
        // the up icon for any other value; the icon is bounded to its own minimum size before
        // being set.
        switch (publish) {
            case 1://已发布
                changeStateTv.setText("下架");
                Drawable topDrawable1 = getResources().getDrawable(R.drawable.show_down_icon);
                topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null, topDrawable1, null, null);
                break;
            default:
                changeStateTv.setText("上架");
                Drawable topDrawable2 = getResources().getDrawable(R.drawable.show_up_icon);
                topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null, topDrawable2, null, null);
                break;
        }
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
        // Editing this kind of item is not offered here; the entry only shows a notice and closes
        // the menu.
        contentView.findViewById(R.id.editTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AudioContentActivity.this, "该类型单品不支持移动端编辑，如您需要修改请在电脑上操作!", Toast.LENGTH_LONG).show();
                window.dismiss();
            }
        });
        // Confirmation type 1 unpublishes and type 0 publishes, chosen by the same publish test as
        // the label.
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
        // Deletion uses type 2 in both branches; only the warning text differs for a published
        // item.
        contentView.findViewById(R.id.deleteTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//删除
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
     * Shows a non-cancelable confirmation, so only its cancel and confirm views close it; the id
     * is stored in the confirm view's tag and read back on click, and type selects the action: 0
     * publish, 1 unpublish, 2 delete.
     */
    private void showDialog(final int id, String content, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
        enterTv.setTag(id);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                switch (type) {
                    case 0://上架
                        upAndDownFrame(id + "", true);
                        break;
                    case 1://下架
                        upAndDownFrame(id + "", false);
                        break;
                    case 2://删除
                        deleteWritting(id);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * Sends publish "1" to publish or "2" to unpublish; on code 1000 the local publish value is
     * toggled and the screen reloaded, while other codes and network errors change nothing.
     */
    private void upAndDownFrame(String id, final boolean isUp) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", id);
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
                                Toast.makeText(AudioContentActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
                                // The toggle follows the current publish value, not isUp; after
                                // unpublishing, id becomes the server's "lastid", so the refresh
                                // that follows loads that id.
                                if (publish == 1) {//下架后
                                    publish = 2;
                                    AudioContentActivity.this.id = root.getInt("lastid");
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
     * Deletes the item by id; code 1000 shows a toast and closes the screen, and any other reply
     * or a network error leaves the screen open without a message.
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
                                Toast.makeText(AudioContentActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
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
     * Playback state: 1 no player or finished, 2 playing or preparing, 3 paused; onClick,
     * onPrepared, the completion listener and onPlayFailed all read or write it.
     */
    private int state = 1;
    private boolean userTouch = false;
    /**
     * Created fresh on every first play and released and nulled by stopAudio and on completion, so
     * null means no playback is active.
     */
    private MediaPlayer mPlayer;
    /**
     * Set false for each new player and true in onPrepared; start, pause and position reads are
     * gated on it because the player is not usable until prepared.
     */
    private boolean prepared;

    /**
     * Before preparation finishes this does nothing; onPrepared then starts the player itself if
     * state has returned to 2.
     */
    private void reStart() {
        if (mPlayer != null && prepared) {
            mPlayer.start();
        }
    }

    /**
     * Before preparation finishes this does nothing, and the change of state to 3 is what keeps
     * onPrepared from starting playback.
     */
    private void pauseAudio() {
        if (mPlayer != null && prepared) {
            mPlayer.pause();
        }
    }

    /**
     * Releases the player and stops the progress timer; each part is null-checked, so repeated
     * calls from initContent, onPlayFailed and onDestroy do nothing further.
     */
    private void stopAudio() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * Builds a new player with prepared, error and completion listeners, starts the progress
     * timer, then sets the source and prepares asynchronously; the listeners and timer read the
     * fields, so they reflect later state changes.
     */
    private void playAudio() {
        mPlayer = new MediaPlayer();
        prepared = false;
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A tap while preparing only changes state; the player starts if it is still 2.
                if (state == 2) {
                    mp.start();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for it.
                onPlayFailed();
                return true;
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On natural end the timer stops, state returns to 1 and the player is released,
                // so the next tap builds a new player from the start.
                if (playTimer != null) {
                    playTimer.cancel();
                    playTimer = null;
                }
                state = 1;
                mPlayer.release();
                mPlayer = null;
                // The seek bar and time label are reset along with the icon so the finished track
                // reads as back at 00:00.
                if (pause_startIv != null) {
                    pause_startIv.setImageResource(R.drawable.audio_play);
                    progressSeekBar.setProgress(0);
                    currTimeTv.setText("00:00");
                }
            }
        });
        // stopAudio and completion null the timer, so a new one is normally created here; the
        // check only reuses a timer that is still alive.
        if (playTimer == null)
            playTimer = new Timer();
        // First update after one second, then every second; the userTouch check runs on the timer
        // thread and the UI work is posted to the UI thread.
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!userTouch) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is a percentage of duration; e.g. 30000 ms played of 120000
                            // ms gives 30000 * 100 / 120000 = 25, with both times shown as whole
                            // seconds.
                            if (mPlayer != null && prepared) {
                                int curr = mPlayer.getCurrentPosition();
                                int total = mPlayer.getDuration();
                                int progress = curr * 100 / total;
                                currTimeTv.setText(Util.time2String(curr / 1000));
                                endTimeTv.setText(Util.time2String(total / 1000));
                                progressSeekBar.setProgress(progress);
                            }
                        }
                    });
                }
            }
        }, 1000, 1000);
        try {
            mPlayer.setDataSource(audioPath);
            // prepareAsync() returns at once; playback starts in onPrepared and failures arrive in
            // onError.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // On any failure onPlayFailed releases and nulls the player, cancels the timer and
            // returns the button to first play.
            onPlayFailed();
        }
    }

    /**
     * Shared failure path for both the error listener and the exception from setDataSource or
     * prepareAsync, ending with a failure toast.
     */
    private void onPlayFailed() {
        stopAudio();
        state = 1;
        pause_startIv.setImageResource(R.drawable.audio_play);
        Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show();
    }
/**
 * Sends status "1" to like or "0" to unlike; on code 1000 the icon and visibility switch and the
 * count is taken from "favorite_num", and any other code, a parse error or a network error sets
 * isLike back to the opposite of the request without touching the icon.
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
                                if (beLike) {//点赞
                                    likeIv.setImageResource(R.drawable.like_it_icon);
                                    likeCountTv.setVisibility(View.GONE);
                                } else {//取消点赞
                                    likeIv.setImageResource(R.drawable.like_icon);
                                    likeCountTv.setVisibility(View.VISIBLE);
                                }
                                likeCountTv.setText(root.getInt("favorite_num") + "");
                                break;
                            default:
                                isLike = !beLike;
                                break;
                        }
                    }
                } catch (
                        JSONException e) {
                    isLike = !beLike;
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                isLike = !beLike;
            }
        }, params, IcApi.LIKE_IT);
    }

    /**
     * Opens a bottom comment popup with a send button and a background view that dismisses it;
     * empty text is rejected with a toast before any request is made.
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
                    Toast.makeText(AudioContentActivity.this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(str, id, window);
                }
            }
        });
        //获取焦点
        final Timer timer = new Timer();
        // Focus and the keyboard are requested 300 ms after the popup is shown, on the UI thread;
        // the field is made focusable and focused first because showSoftInput acts on the focused
        // view.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputCommentEt.setFocusable(true);
                        inputCommentEt.setFocusableInTouchMode(true);
                        inputCommentEt.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inputCommentEt, 0);
                    }
                });
            }
        }, 300);
    }

    /**
     * Posts the comment text with the item id; on code 1000 the popup is closed and the first
     * comments reloaded, while other codes leave the popup open with the typed text.
     */
    private void sendComment(String str, int id, final PopupWindow window) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        // 动态内容id
        params.put("content_id", id + "");
        // 评论
        params.put("content", str);
        RequestUtil.sendArticleComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                if (window != null && window.isShowing()) {
                                    window.dismiss();
                                }
                                getCommentList();
                                Toast.makeText(AudioContentActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(AudioContentActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.SEND_ARTICLE_COMMENT);
    }
    /**
     * Requests only page 1 with a limit of 3, matching the three rows shown under the content;
     * code 1000 clears the adapter and rebinds, and 1026 empties the list and hides the more link.
     */
    private void getCommentList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        // 内容id
        params.put("content_id", id + "");
        // 每页显示评论数
        params.put("limit", "3");
        // 当前显示第几页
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
                                if (adapter != null) {
                                    adapter.clear();
                                }
                                Gson gson = new Gson();
                                ContentCommentListBean contentCommentListBean = gson.fromJson(object + "", ContentCommentListBean.class);
                                initComment(contentCommentListBean);
                                break;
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

            @Override
            public void error(String msg) {
            }
        }, params, IcApi.GET_ARTICLE_COMMENT);
    }
    /**
     * Copies at most three entries into the adapter and takes the total from getNum; e.g. num 5
     * shows three rows with the more link, while num 2 hides the link.
     */
    private void initComment(ContentCommentListBean contentCommentListBean) {
        if (contentCommentListBean != null) {
            if (contentCommentListBean.getList() != null) {
                List<ContentCommentListBean.ListBean> beanList=new ArrayList<>();
                for (int i = 0; i <contentCommentListBean.getList().size() ; i++) {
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
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        stopAudio();
        super.onDestroy();
    }
}
