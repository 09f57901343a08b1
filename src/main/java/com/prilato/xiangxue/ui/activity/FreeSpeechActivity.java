/*
 * Shows one content item, chosen by the intent's "id", as a header plus a mixed list of text,
 * audio and image rows drawn by AudiosDetailsContentAdapter. initView binds the views and calls
 * initData, which builds the adapter and calls refreshContent; a successful reply reaches
 * initContent, which fills the counters, the like state, the purchase hint and the list. onClick
 * routes taps to liking, commenting, buying or a menu, and the author menu leads through
 * showDialog to upAndDownFrame or deleteWritting. The fields id, publish, isLike, price and title
 * are shared by these paths and updated from server replies, and each request sends the token
 * stored under "login_msg".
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
import com.prilato.xiangxue.bean.FreeSpeechDetailsBean;
import com.prilato.xiangxue.ui.adapter.AudiosDetailsContentAdapter;
import com.prilato.xiangxue.ui.more.ShowPaymentActivity;
import com.prilato.xiangxue.util.AudioHandleUtils;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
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

public class FreeSpeechActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Not the same view as bottomLayout: this one is hidden in initData for authors only and is
     * never shown again by this class.
     */
    private RelativeLayout bottom_layout;
    private ImageView authorIv;
    private TextView authorNameTv;
    private TextView titleTv;
    private TextView createTimeTv;
    private TextView priceTv;
    private TextView readCountTv;
    private TextView comment_countTv;
    private TextView likeCountTv;
    private ImageView likeIv;
    private TextView inputCommentTv;
    private RelativeLayout likeLayout;
    private ListView listView;
    /**
     * Stays -1 when the intent has no "id"; then no adapter is built and nothing is loaded. After
     * a successful take-down it is replaced by the server's "lastid".
     */
    private int id;
    /**
     * Mirrors the server's user_like value and decides whether a tap on likeLayout sends a like or
     * an unlike.
     */
    private boolean isLike = false;
    /**
     * Read once from the intent. It chooses the local author menu over RequestUtil.showMenu and
     * hides the bottom bar and the hint.
     */
    private boolean isAuthor;
    /**
     * Defaults to 1 when the intent has no "publish" extra. A value of 1 shows bottomLayout and
     * makes the author menu offer a take-down; any other value offers putting the item up.
     * upAndDownFrame flips it after a successful request.
     */
    private int publish;
    private LinearLayout bottomLayout;
    /**
     * Keeps "0.00" until initContent finds a paid item the user has not bought. It is passed to
     * the payment screen as is.
     */
    private String price = "0.00";
    /**
     * Stays null when id is -1, so the row callbacks check it before use.
     */
    private AudiosDetailsContentAdapter adapter;
    private LinearLayout hintLayout;
    private LinearLayout bottom_buy_layout;
    /**
     * Lets onActivityResult recognise the reply from the payment screen.
     */
    private static final int PAY_REQUEST_CODE = 1600;
    /**
     * Null until the first load succeeds, and sent to the payment screen as the item title.
     */
    private String title;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_free_speech;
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
        listView = (ListView) findViewById(R.id.listView);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_Layout);
        hintLayout = (LinearLayout) findViewById(R.id.hintLayout);
        priceTv = (TextView) findViewById(R.id.priceTv);
        bottom_buy_layout = (LinearLayout) findViewById(R.id.bottom_buy_Layout);

        // All six clickable views share this activity's onClick, which tells them apart by view
        // id.
        findViewById(R.id.buyBtn).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.commentLayout).setOnClickListener(this);
        findViewById(R.id.menuIv).setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        inputCommentTv.setOnClickListener(this);

        // Called last because initData changes the visibility of views bound above.
        initData();
    }

    private void initData() {
        publish = getIntent().getIntExtra("publish", 1);
        isAuthor = getIntent().getBooleanExtra("isAuthor", false);
        // initContent can show hintLayout again for a paid item that has not been bought, even for
        // the author.
        if(isAuthor){
            bottom_layout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
        }
        id = getIntent().getIntExtra("id", -1);
        if (id != -1) {
            // The adapter starts with no data. Its callback receives the tapped child view, and
            // that view's tag carries the row position.
            adapter = new AudiosDetailsContentAdapter(this, null, new AudiosDetailsContentAdapter.CallBack() {
                @Override
                public void callback(View view) {
                    // The tag must hold an Integer set by the adapter, or this cast and unboxing
                    // throw.
                    int position = (int) view.getTag();
                    List<String> urlList ;
                    switch (view.getId()) {
                        case R.id.audioLayout:
                            // The bounds check keeps a stale tag from indexing past a list that
                            // setData or remove has since changed.
                            if (adapter != null && adapter.getData() != null && position >= 0 && position < adapter.getData().size()) {
                                FreeSpeechDetailsBean.ListBean.DetailListBean bean = adapter.getData().get(position);
                                ImageView audioIv = (ImageView) view.findViewById(R.id.audioIv);
                                // Stopping first means only one clip plays at a time and the
                                // previous row's icon goes back to the still drawable. For audio
                                // rows, the row's text field is passed to playRecord as the
                                // source.
                                AudioHandleUtils.getInstance().stopPlay(R.drawable.audio_withe_3);
                                AudioHandleUtils.getInstance().playRecord(FreeSpeechActivity.this,bean.getText(),audioIv,R.drawable.audio_withe_icon_anim,R.drawable.audio_withe_3);
                            }
                            break;
                        // Removes the row from the adapter only; no request is sent.
                        case R.id.closeIv:
                            if (adapter != null) {
                                adapter.remove(position);
                            }
                            break;
                        // Collects the URLs of image rows only, and maps the tapped list position
                        // to its place in that shorter list. Example: rows [text, image, audio,
                        // image] with position 3 tapped give two URLs and index 1, so the viewer
                        // opens on the second image.
                        case R.id.bubble_image:
                            if (adapter != null && adapter.getData() != null && position >= 0 && position < adapter.getData().size()) {
                                urlList = new ArrayList<>();
                                int index = 0;
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                   FreeSpeechDetailsBean.ListBean.DetailListBean bean = adapter.getData().get(i);
                                   if("image".equals(bean.getType())){
                                        urlList.add(bean.getText());
                                        if(position == i){
                                            index = urlList.size() -1;
                                        }
                                   }
                                }
                                ImageUtil.showDialog(urlList, index, FreeSpeechActivity.this);
                            }
                            break;
                    }
                }
            });
            listView.setAdapter(adapter);
            // The adapter is attached before loading, so the later setData fills a list that is
            // already bound.
            refreshContent();
            // Sets a first visibility from the intent while the request runs; initContent
            // overrides it once the reply arrives.
            switch (publish) {
                case 1://已发布
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    bottomLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Sends token, id and type "blend". Only code 1000 is parsed into a bean and drawn. Code 1006
     * shows the server message and starts login, and onLoginResult then calls this method again.
     * Other codes only show the message. Replies without "code", or that fail to parse, are
     * dropped.
     */
    private void refreshContent(){
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("id", id + "");
        params.put("type", "blend");
        RequestUtil.getContentDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // The spinner is closed before parsing, so it closes even when the body is not
                // valid JSON.
                cancelLoading();
                LogUtils.e(TAG, "getContentDetails=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                Gson gson = new Gson();
                                // The body is parsed twice: once with JSONObject to read the code,
                                // then with Gson into the full bean.
                                FreeSpeechDetailsBean freeSpeechDetailsBean = gson.fromJson(object + "", FreeSpeechDetailsBean.class);
                                initContent(freeSpeechDetailsBean);
                                break;
                            case 1006://过期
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
                Toast.makeText(FreeSpeechActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_CONTENT_DETAILS);
    }

    /**
     * A null bean or a null list leaves the screen and the adapter as they were.
     */
    private void initContent(FreeSpeechDetailsBean freeSpeechDetailsBean) {
        if(freeSpeechDetailsBean != null && freeSpeechDetailsBean.getList() != null){
            FreeSpeechDetailsBean.ListBean listBean = freeSpeechDetailsBean.getList();
            readCountTv.setText("阅读:" + listBean.getViews_num());
            comment_countTv.setText(listBean.getComment_num() + "");
            likeCountTv.setText(listBean.getLike_num() + "");
            // A value of 1 shows the liked icon and hides the count. A value of 0 only clears the
            // flag and leaves the icon alone. Any other value leaves isLike unchanged.
            switch (listBean.getUser_like()){
                case 0:
                    isLike = false;
                    break;
                case 1:
                    isLike = true;
                    likeIv.setImageResource(R.drawable.like_it_icon);
                    likeCountTv.setVisibility(View.GONE);
                    break;
            }
            if(listBean.getBlend_content() != null){
                FreeSpeechDetailsBean.ListBean.BlendContentBean bean = listBean.getBlend_content();
                MyImageLoader.loadImage(bean.getFilepath(), authorIv, ImageUtil.getCircleOptions());
                authorNameTv.setText(bean.getNickname() + "");
                title = bean.getTitle();
                titleTv.setText(title + "");
                // The server time is in seconds. Multiplying by the long literal 1000L does the
                // math in long, so 1,600,000,000 s becomes 1,600,000,000,000 ms without passing
                // the int limit of 2,147,483,647.
                createTimeTv.setText(Util.time2String3(bean.getCreatetime() * 1000L) + "");
                // A paid item (free 0) that has not been bought (is_buy 0) shows the hint and the
                // buy bar, hides the normal bar and stores the price. Every other mix shows the
                // normal bar and hides the purchase views.
                if(bean.getFree() == 0 && listBean.getIs_buy() == 0){
                    hintLayout.setVisibility(View.VISIBLE);
                    bottom_buy_layout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    price = bean.getPrice();
                    priceTv.setText(price + "");
                }else {
                    hintLayout.setVisibility(View.GONE);
                    bottom_buy_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                // This runs after the purchase branch, so a publish value of 0 or 1 replaces the
                // bottomLayout visibility set above. Other values keep it.
                switch (bean.getPublish()){
                    case 0:
                        bottomLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        bottomLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // Called outside the blend_content check, so the rows are filled even when the header
            // data is missing.
            adapter.setData(listBean.getDetail_list());
        }
    }

    /**
     * Left empty; initView registers the listeners.
     */
    @Override
    public void initEvent() {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        // Paints the status bar area with the app's status bar color.
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {
        // A failed login leaves the screen as it was and does not reload.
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
                // Without a valid id there is no target to comment on, so no input opens.
                if(id != -1) {
                    showCommentLayout(id);
                }
                break;
            case R.id.menuIv:
                // Authors get the local publish, edit and delete menu. Other users get
                // RequestUtil.showMenu with the id as a string.
                if(isAuthor){
                    showMenu();
                }else {
                    RequestUtil.showMenu(this, id + "");
                }
                break;
            case R.id.commentLayout:
                // The comment list screen receives the id even when it is -1.
                Intent commentIntent = new Intent(this, AllCommentActivity.class);
                commentIntent.putExtra("id", id);
                startActivity(commentIntent);
                break;
            case R.id.likeLayout:
                // The local flag, the icon and the count change only when the server answers with
                // code 1000.
                if(isLike){
                    likeIt(id + "", false);
                }else {
                    likeIt(id + "", true);
                }
                break;
            case R.id.buyBtn:
                // Type 3 is passed to the payment screen together with the id, price and title. A
                // RESULT_OK reply under PAY_REQUEST_CODE reloads the content so the purchase state
                // is read again.
                Intent paymentIntent = new Intent(this,ShowPaymentActivity.class);
                paymentIntent.putExtra("id",id);
                paymentIntent.putExtra("price",price);
                paymentIntent.putExtra("title",title);
                paymentIntent.putExtra("type",3);
                startActivityForResult(paymentIntent,PAY_REQUEST_CODE);
                break;
        }
    }

    /**
     * Opens a full-screen, focusable popup whose toggle entry is labelled by the current publish
     * value. Every entry dismisses the popup after acting.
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
                Drawable topDrawable = getResources().getDrawable(R.drawable.show_down_icon);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its natural size first; without them the icon would not show.
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null, topDrawable, null, null);
                break;
            default:
                changeStateTv.setText("上架");
                Drawable topDrawable2 = getResources().getDrawable(R.drawable.show_up_icon);
                topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null, topDrawable2, null, null);
                break;
        }
        // This view fills the space around the menu, so a tap outside the entries closes it.
        contentView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Share only closes the menu.
        contentView.findViewById(R.id.shareTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Opens the editor in "edit" mode for the same id.
        contentView.findViewById(R.id.editTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent audioIntent = new Intent(FreeSpeechActivity.this, CreateAudiosContentActivity.class);
                audioIntent.putExtra("type", "edit");
                audioIntent.putExtra("id", id);
                startActivity(audioIntent);
                window.dismiss();
            }
        });
        // publish is read at tap time, so the dialog offers the opposite of the current state:
        // type 1 takes the item down, type 0 puts it up.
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
        // Only the wording depends on publish; both cases ask for a delete of type 2.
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
     * The type picks the action run on confirm: 0 puts the item up, 1 takes it down, 2 deletes it.
     * Cancel closes the dialog and sends nothing.
     */
    private void showDialog(int id, String content, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        // Not cancelable, so back and outside taps do nothing; only the two buttons close the
        // dialog.
        builder.setCancelable(false);
        // show() runs before findViewById because the dialog's views exist only after its layout
        // is inflated.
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
        // The id travels on the button's tag and is read back in the click handler; the parameter
        // hides the id field of the same name.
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
                // Closes the dialog at once; the request runs on its own and reports its result
                // later.
                dialog.dismiss();
            }
        });
    }

    /**
     * 上、下架
     */
    private void upAndDownFrame(final String id, final boolean isUp) {
        // Sends publish "1" to put the item up and "2" to take it down. On code 1000 the publish
        // field is flipped from its current value, not from isUp. A take-down also adopts the
        // server's "lastid" as the screen's id, so later requests and the reload use it.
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
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                Toast.makeText(FreeSpeechActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
                                if (publish == 1) {
                                    publish = 2;
                                    // If the reply has no "lastid", getInt throws and the catch
                                    // skips the rest, with publish already set to 2 and no reload.
                                    FreeSpeechActivity.this.id = root.getInt("lastid");
                                    bottomLayout.setVisibility(View.GONE);
                                } else {
                                    publish = 1;
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                                refreshContent();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored here: no message is shown and the state stays the same.
            @Override
            public void error(String msg) {

            }
        }, params, IcApi.UP_OR_DOWN);
    }

    /**
     * 删除单品
     */
    private void deleteWritting(int id) {
        // On code 1000 the screen shows a toast and closes. Other codes and network failures
        // change nothing.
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
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                Toast.makeText(FreeSpeechActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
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
     * Sends status "1" to like and "0" to unlike, keyed by content_id.
     */
    private void likeIt(String id,final boolean beLike) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content_id", id);
        if(beLike){
            params.put("status", "1");
        }else {
            params.put("status", "0");
        }
        RequestUtil.likeIt(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "likeIt=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                // The liked state hides the count and the unliked state shows it
                                // again; in both cases the text takes the server's new
                                // "favorite_num".
                                isLike = beLike;
                                if(beLike){
                                    likeIv.setImageResource(R.drawable.like_it_icon);
                                    likeCountTv.setVisibility(View.GONE);
                                }else {
                                    likeIv.setImageResource(R.drawable.like_icon);
                                    likeCountTv.setVisibility(View.VISIBLE);
                                }
                                // A reply without "favorite_num" throws after the flag and icon
                                // have already changed, so the count keeps its old text.
                                likeCountTv.setText(root.getInt("favorite_num") + "");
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
     * 显示评论输入框
     */
    private void showCommentLayout(final int id) {
        // Opens a comment box at the bottom of the screen. Tapping bgView closes it, and the send
        // button checks the text before sending.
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
                // TextUtils.isEmpty rejects only a zero-length string, so text made only of spaces
                // is still sent.
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(FreeSpeechActivity.this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // The popup is passed along so that only a successful send closes it; on
                    // failure the typed text stays.
                    sendComment(str, id, window);
                }
            }
        });
        // The 300 ms delay gives the popup time to attach before focus and the keyboard are
        // requested. The task cancels its own timer after this single run, and runOnUiThread moves
        // the view work off the timer's thread.
        final Timer timer = new Timer();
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
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inputCommentEt, 0);
                    }
                });
            }
        }, 300);
    }

    /**
     * 发送评论
     */
    private void sendComment(String str, int id, final PopupWindow window) {
        // On code 1000 the comment box is closed and the count takes the server's "num". A network
        // failure shows a toast and keeps the box open.
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content_id", id + "");
        params.put("content", str);
        RequestUtil.sendArticleComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "sendArticleComment=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                // The user may have closed the popup before the reply came, so it
                                // is dismissed only if still showing.
                                if (window != null && window.isShowing()) {
                                    window.dismiss();
                                }
                                comment_countTv.setText(root.getInt("num") + "");
                                Toast.makeText(FreeSpeechActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(FreeSpeechActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.SEND_ARTICLE_COMMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK under PAY_REQUEST_CODE reloads; super is still called for every result.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case PAY_REQUEST_CODE:
                    refreshContent();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops any clip the list started and resets its icon, so playback does not outlive the
        // screen.
        AudioHandleUtils.getInstance().stopPlay(R.drawable.audio_withe_3);
        super.onDestroy();
    }
}
