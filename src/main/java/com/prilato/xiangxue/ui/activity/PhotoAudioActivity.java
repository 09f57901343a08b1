/*
 * Shows one image-and-audio content item, fetched by the id passed in the Intent, together with
 * its three newest comments, a like toggle, a buy bar for paid items and, for the item's author, a
 * menu to edit, publish, unpublish or delete it. initView binds the views and calls initData.
 * initData reads the extras and starts refreshContent, which requests the details and, in
 * parallel, the comment preview. Every server reply is parsed as JSON with an integer "code", and
 * only the branches shown change the screen. The fields id, publish, isLike, price, title and
 * urlList are shared state that later clicks, dialogs and request callbacks read and rewrite.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.prilato.xiangxue.bean.PhotoAudioDetailsBean;
import com.prilato.xiangxue.event.EnlargePictureEvent;
import com.prilato.xiangxue.ui.adapter.CommentListViewAdapter;
import com.prilato.xiangxue.ui.more.ShowPaymentActivity;
import com.prilato.xiangxue.util.AudioHandleUtils;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.PhotoAudioItem;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAudioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views bound once in initView; request callbacks and click handlers update them in place.
     */
    private TextView titleTv,authorNameTv,createTimeTv,comment_contentTv, readCountTv,comment_countTv,priceTv,moreTv,inputCommentTv,likeCountTv;
    private ImageView authorIv,likeIv;
    private LinearLayout contentLayout,bottomLayout,commentsLayout,bottom_buy_layout,hintLayout;
    private CommentListViewAdapter adapter;
    /**
     * id stays -1 when no "id" extra arrives, and then nothing is loaded. publish holds the item's
     * state as the author menu sees it: 1 shows the unpublish option, any other value shows the
     * publish option.
     */
    private int id = -1,publish;
    private RelativeLayout likeLayout;
    /**
     * isLike mirrors the server's like state and decides which status likeIt sends; it changes
     * only after a successful reply. isAuthor comes from the Intent and picks between the author
     * menu and the shared menu.
     */
    private boolean isLike =false,isAuthor;
    private ListView listView;
    /**
     * price keeps "0.00" until a paid, unbought item loads; price and title are forwarded to the
     * payment screen.
     */
    private String price ="0.00",title;
    /**
     * Request codes that onActivityResult uses to tell a finished payment from a return from the
     * full comment list.
     */
    private static final int PAY_REQUEST_CODE = 1600,COMMENT_CODE = 1700;
    private RelativeLayout bottom_layout;
    /**
     * Image paths in the same order as the PhotoAudioItem views, so the position carried by
     * EnlargePictureEvent indexes straight into it. It is null until a detail list arrives.
     */
    private List<String> urlList;
    @Override
    public int getLayoutRes() {
        return R.layout.activity_photo_audio;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered before any request starts, so an EnlargePictureEvent posted by an item view
        // can reach onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        contentLayout =(LinearLayout)findViewById(R.id.contentLayout);
        inputCommentTv =(TextView)findViewById(R.id.inputCommentTv);
        authorIv = (ImageView)findViewById(R.id.authorIv);
        likeIv = (ImageView)findViewById(R.id.likeIv);
        authorNameTv = (TextView)findViewById(R.id.authorNameTv);
        titleTv =(TextView)findViewById(R.id.titleTv);
        readCountTv = (TextView)findViewById(R.id.readCountTv);
        createTimeTv =(TextView)findViewById(R.id.createTimeTv);
        comment_contentTv =(TextView)findViewById(R.id.comment_contentTv);
        comment_countTv =(TextView)findViewById(R.id.comment_countTv);
        likeCountTv = (TextView)findViewById(R.id.likeCountTv);
        listView = (ListView)findViewById(R.id.listView);
        contentLayout =(LinearLayout)findViewById(R.id.contentLayout);
        inputCommentTv =(TextView)findViewById(R.id.inputCommentTv);
        likeLayout =(RelativeLayout)findViewById(R.id.likeLayout);
        bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
        inputCommentTv.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        moreTv =(TextView)findViewById(R.id.moreTv);
        bottom_layout = (RelativeLayout)findViewById(R.id.bottom_Layout);
        hintLayout =(LinearLayout)findViewById(R.id.hintLayout);
        commentsLayout =(LinearLayout)findViewById(R.id.commentsLayout);
        priceTv =(TextView)findViewById(R.id.priceTv);
        bottom_buy_layout =(LinearLayout)findViewById(R.id.bottom_buy_Layout);
        findViewById(R.id.buyBtn).setOnClickListener(this);
        findViewById(R.id.menuIv).setOnClickListener(this);
        moreTv.setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.commentLayout).setOnClickListener(this);
        // Must run last: initData and the callbacks it starts write to the views bound above.
        initData();
    }
    private void initData() {
        // Missing extras default to publish 1, a non-author viewer and id -1.
        publish =getIntent().getIntExtra("publish",1);
        isAuthor =getIntent().getBooleanExtra("isAuthor",false);
        // Authors get no comment input bar and no purchase hint, whatever the item's price or
        // state.
        if(isAuthor){
            bottom_layout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
        }
        id =getIntent().getIntExtra("id",-1);
        if(id!=-1) {
            // Releases the shared audio player before the new item's views are built, so audio
            // from an earlier screen does not keep running.
            AudioHandleUtils.getInstance().release();
            // The adapter starts empty and has to exist before refreshContent, because the comment
            // callback clears and fills it.
            adapter = new CommentListViewAdapter(PhotoAudioActivity.this, null);
            listView.setAdapter(adapter);
            refreshContent();
            // A first guess at the comment bar from the extra; initContent overrides it once
            // details arrive.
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
    private void refreshContent() {
        // The loading indicator covers only the details request; getCommentList below runs without
        // it.
        showLoading();
        Map<String,String> params = new HashMap<>();
        // Every request in this class sends the token saved under "login_msg", or an empty string
        // when none is saved.
        params.put("token", SaveUtil.getString(this,"login_msg","token",""));
        params.put("id", ""+id);
        params.put("type","imageaudio");
        RequestUtil.getContentDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                cancelLoading();
                LogUtils.e(TAG,"getContentDetails="+object);
                try {
                    // A reply with no "code" key is ignored, and a reply that is not JSON only
                    // prints a stack trace, so the loading indicator is already gone and the
                    // screen stays as it was.
                    JSONObject root =new JSONObject(""+object);
                    if(root.has("code")){
                        switch (root.getInt("code")){
                            case 1000:
                            Gson gson =new Gson();
                            PhotoAudioDetailsBean photoAudioDetailsBean =gson.fromJson(""+object,PhotoAudioDetailsBean.class);
                            initContent(photoAudioDetailsBean);
                            break;

                            case 1006:
                            // The login flow reports back through onLoginResult, which reloads on
                            // success.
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
                Toast.makeText(PhotoAudioActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        },params,IcApi.GET_CONTENT_DETAILS);
        // Sent straight after the details request without waiting for it, so the two replies can
        // arrive in either order; initComment overwrites the comment counts set here when it runs
        // later.
        getCommentList();
    }
    private void initContent(PhotoAudioDetailsBean photoAudioDetailsBean) {
        // A null bean or a null list leaves every view untouched.
        if(photoAudioDetailsBean!=null&&photoAudioDetailsBean.getList()!=null) {
            PhotoAudioDetailsBean.ListBean listBean = photoAudioDetailsBean.getList();
            readCountTv.setText("阅读:" + listBean.getViews_num());
            comment_countTv.setText(listBean.getComment_num() + "");
            comment_contentTv.setText("(" + listBean.getComment_num()+ ")");
            likeCountTv.setText(listBean.getLike_num() + "");
            // Only 1 switches the icon to the liked image and hides the count. 0 resets the flag
            // but leaves the icon and count as they are, and any other value changes nothing.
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
            if (listBean.getImageaudio_content() != null) {
                PhotoAudioDetailsBean.ListBean.ImageaudioContentBean bean = listBean.getImageaudio_content();
                MyImageLoader.loadImage(bean.getFilepath(), authorIv, ImageUtil.getCircleOptions());
                authorNameTv.setText("" + bean.getNickname());
                title = bean.getTitle();
                titleTv.setText("" + title);
                // createtime is in seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic. For example, 1,600,000,000 becomes 1,600,000,000,000, which would
                // overflow an int.
                createTimeTv.setText("" + Util.time2String3(bean.getCreatetime()*1000L));
                // Locked when the item is not free and not bought: the hint and buy bar appear,
                // and the comment bar is hidden even if publish suggested otherwise.
                if (bean.getFree() == 0 && listBean.getIs_buy() == 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                    bottom_buy_layout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    price = bean.getPrice();
                    priceTv.setText("" + price);
                } else {
                    hintLayout.setVisibility(View.GONE);
                    bottom_buy_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    // moreTv is only made visible here, never hidden; hiding it is left to the
                    // comment reply handlers.
                    if (listBean.getComment_num() >= 3) {
                        moreTv.setVisibility(View.VISIBLE);
                    }
                    // The item's own publish flag decides the comment bar and list: 0 hides both,
                    // 1 shows both, and any other value keeps the visible bar set just above.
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
            }
            if(listBean.getDetail_list()!=null){
                // Rebuilt on each load, and removeAllViews drops the old item views, so a refresh
                // after paying or toggling publish does not stack duplicates.
                urlList =new ArrayList<>();
                contentLayout.removeAllViews();
                List<PhotoAudioDetailsBean.ListBean.DetailListBean> detailBeans =listBean.getDetail_list();
                for(int i=0;i<detailBeans.size();i++) {
                    // Each item view gets its index, which lines up with the urlList entry added
                    // on the next line.
                    PhotoAudioItem view = new PhotoAudioItem(this, detailBeans.get(i),i);
                    contentLayout.addView(view);
                    urlList.add(detailBeans.get(i).getImage());
                }
            }
        }
    }
    @Override
    public void initEvent() {

    }
    @Override
    public void chanageBar() {

    }
    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(PhotoAudioActivity.this, getResources().getColor(R.color.stausBarColor));
    }
    @Override
    protected void onLoginResult(boolean loginSuccess) {
        if(loginSuccess){
            // Reloads both details and comments, now with the new token.
            refreshContent();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.backIv:
                            finish();
                            break;

            case R.id.inputCommentTv:if(id!=-1)
                            showCommentLayout(id);
                            break;

            // Authors get the local edit, publish and delete menu; everyone else gets the shared
            // menu for this id.
            case R.id.menuIv:if(isAuthor)
                            showMenu();
                            else RequestUtil.showMenu(PhotoAudioActivity.this,""+id);
                            break;

            case R.id.commentLayout:
            case R.id.moreTv:
                            // Started for a result; on RESULT_OK onActivityResult reloads only the
                            // three-comment preview.
                            Intent commentIntent =new Intent(PhotoAudioActivity.this,AllCommentActivity.class);
                            commentIntent.putExtra("id",id);
                            startActivityForResult(commentIntent,COMMENT_CODE);
                            break;

            case R.id.likeLayout:
                            // The flag, icon and count change only in likeIt's success
                            // callback.
                            if(isLike){
                            likeIt(""+id,false);
                            }
                            else{
                            likeIt(""+id,true);
                            }
                            break;

            // Type 2 is passed to the payment screen along with id, price and title. On RESULT_OK
            // the whole content reloads, so the buy bar is replaced by the unlocked layout.
            case R.id.buyBtn:Intent paymentIntent =new Intent(PhotoAudioActivity.this,ShowPaymentActivity.class);
                            paymentIntent.putExtra("id",id);
                            paymentIntent.putExtra("price",price);
                            paymentIntent.putExtra("title",title);
                            paymentIntent.putExtra("type",2);
                            startActivityForResult(paymentIntent,PAY_REQUEST_CODE);
                            break;
        }
    }
    private void showMenu() {
        View contentView = View.inflate(this, R.layout.show_author_menu_layout, null);
        // A focusable full-screen popup, so the author menu takes all taps until it is dismissed.
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg2));
        window.showAtLocation(contentView, Gravity.BOTTOM, -1, -1);
        window.setTouchable(false);
        TextView  changeStateTv =(TextView)contentView.findViewById(R.id.changeStateTv);
        // The label and icon follow the current publish field; after a successful toggle, publish
        // changes and the next menu shows the other option.
        switch(publish){
            case 1:
                changeStateTv.setText("下架");
                Drawable topDrawable1 = getResources().getDrawable(R.drawable.show_down_icon);
                topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null,topDrawable1,null,null);
                break;

            default:
                changeStateTv.setText("上架");
                Drawable topDrawable2 = getResources().getDrawable(R.drawable.show_up_icon);
                topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
                changeStateTv.setCompoundDrawables(null,topDrawable2,null,null);
                break;
        }
        // This view is the backdrop around the menu; tapping it only closes the popup.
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
                // Opens the editor in "edit" mode for this id; nothing here reloads when the
                // editor returns.
                Intent photoAudioIntent =new Intent(PhotoAudioActivity.this,CreatePhotoAudioActivity.class);
                photoAudioIntent.putExtra("type","edit");
                photoAudioIntent.putExtra("id",id);
                startActivity(photoAudioIntent);
                window.dismiss();
            }
        });
        changeStateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the current state to a dialog type: publish 1 leads to type 1, an unpublish
                // request, and any other value to type 0, a publish request.
                switch(publish){
                    case 1:
                        showDialog(id,"确定下架?",1);
                        break;

                    default:
                        showDialog(id,"确定上架?",0);
                        break;
                }
                window.dismiss();
            }
        });
        contentView.findViewById(R.id.deleteTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches ask to delete (type 2); only the warning text differs with the
                // publish state.
                switch(publish){
                    case 1:
                        showDialog(id,"删除该单品后,该单品将直接下架,是否确定?",2);
                        break;

                    default:
                        showDialog(id,"确定直接删除该单品吗?",2);
                        break;
                }
                window.dismiss();
            }
        });
    }
    /**
     * type picks the action run on confirm: 0 publishes, 1 unpublishes, 2 deletes. The id
     * parameter hides the field, and its value is kept on the confirm view's tag and read back
     * when tapped.
     */
    private void showDialog(int id,String content,int type) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PhotoAudioActivity.this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        // Not cancelable, so only the cancel or confirm buttons close the dialog.
        builder.setCancelable(false);
        final android.support.v7.app.AlertDialog dialog = builder.show();
        TextView msg_tv =(TextView)dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView enterTv = (TextView)dialog.findViewById(R.id.enterTv);
        enterTv.setTag(id);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id back from the tag set above, not from the field, so the action
                // targets the id the dialog was opened with.
                int id = (int) v.getTag();
                switch(type){
                    case 0:
                        upAndDownFrame(""+id,true);
                        break;
                    case 1:
                        upAndDownFrame(""+id,false);
                        break;
                    case 2:
                        deleteWritting(id);
                        break;
                }
                dialog.dismiss();
            }
        });
    }
    private void upAndDownFrame(String id,boolean isUp) {
        Map<String,String> params = new HashMap<>();
        params.put("token",SaveUtil.getString(this,"login_msg","token",""));
        params.put("id",id);
        // isUp sends publish "1" and otherwise "2". The value 2 does not match the 0 and 1 that
        // initContent reads from the item's own publish flag.
        if(isUp)params.put("publish","1");
        else params.put("publish","2");
        RequestUtil.upOrDownFrame(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"upOrDownFrame="+object);
                try {
                    JSONObject root =new JSONObject(""+object);
                    if(root.has("code")){
                        switch (root.getInt("code")){
                            case 1000:
                            Toast.makeText(PhotoAudioActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
                            // Flips the local state from the value it held before the request.
                            // Unpublishing also replaces id with the reply's "lastid", so later
                            // requests and the reload use that id.
                            if(publish ==1) {
                                publish =2;
                                PhotoAudioActivity.this.id =root.getInt("lastid");
                                bottomLayout.setVisibility(View.GONE);
                            }else {
                                publish =1;
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                            // Reloads with the possibly new id so the counts, comment bar and item
                            // views match the new state.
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
        },params,IcApi.UP_OR_DOWN);
    }
    private void deleteWritting( int id ){
        Map<String,String> params = new HashMap<>();
        params.put("token",SaveUtil.getString(this,"login_msg","token",""));
        params.put("id",""+id);
        RequestUtil.deleteWritting(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"deleteWritting="+object);
                try {
                    JSONObject root =new JSONObject(""+object);
                    if(root.has("code")){
                        switch (root.getInt("code")){
                            case 1000:
                            Toast.makeText(PhotoAudioActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                            // Closes the screen after a successful delete; other codes and
                            // failures leave it open with no message.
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
        },params,IcApi.DELETE_WRITTING);
    }
    private void likeIt(String id,boolean beLike) {
        Map<String,String> params = new HashMap<>();
        params.put("token",SaveUtil.getString(this,"login_msg","token",""));
        params.put("content_id",id);
        // status "1" likes and "0" unlikes; onClick always sends the opposite of isLike.
        if(beLike)params.put("status","1");
        else params.put("status","0");
        RequestUtil.likeIt(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"likeIt="+object);
                try {
                    JSONObject root =new JSONObject(""+object);
                    if(root.has("code")){
                        switch (root.getInt("code")){
                            case 1000:
                                // The flag follows the reply, so a failed or rejected request
                                // leaves the old state and the next tap retries the same change.
                                isLike = beLike;
                                if(beLike) {
                                    likeIv.setImageResource(R.drawable.like_it_icon);
                                    likeCountTv.setVisibility(View.GONE);
                                }
                                else{
                                    likeIv.setImageResource(R.drawable.like_icon);
                                    likeCountTv.setVisibility(View.VISIBLE);
                                }
                                // The count text always comes from the reply's "favorite_num",
                                // even though it is hidden while the item is liked.
                                likeCountTv.setText(""+root.getInt("favorite_num")+"");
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
        },params,IcApi.LIKE_IT);
    }
    private void showCommentLayout(final int id ) {
        View contentView = getLayoutInflater().inflate(R.layout.comment_input_layot, null);
            final EditText inputCommentEt =(EditText)contentView.findViewById(R.id.inputCommentEt);
            View bgView = contentView.findViewById(R.id.bgView);
            Button sendBtn = (Button)contentView.findViewById(R.id.sendBtn);
            // Focusable so the EditText can take input; it wraps its content and sits at the
            // bottom of the screen.
            final PopupWindow window = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupWindBg));
            window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
            window.setTouchable(true);
            // bgView is the dimmed area of the popup; tapping it closes the input without sending.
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
                    // TextUtils.isEmpty rejects only empty text, so whitespace-only text is still
                    // sent.
                    if(TextUtils.isEmpty(str))Toast.makeText(PhotoAudioActivity.this, "评论内容不能为空！",Toast.LENGTH_SHORT).show();
                    else sendComment(str,id,window);
                }
            });
        // Bring up the soft keyboard once the popup is showing
        final Timer timer = new Timer();
        // Waits 300 ms so the popup is attached before focus is requested and the keyboard is
        // asked for.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run stops the Timer's thread after its one task.
                timer.cancel();
                // TimerTask runs on the Timer's background thread; focus and keyboard calls must
                // be made on the UI thread.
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
    private void sendComment(String str, int id, final PopupWindow window) {
        Map<String,String> params =new HashMap<>();
        params.put("token",SaveUtil.getString(this,"login_msg","token",""));
        params.put("content_id",""+id);
        params.put("content",str);
        RequestUtil.sendArticleComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject root =new JSONObject(""+object);
                    if(root.has("code")){
                        switch (root.getInt("code")){
                            case 1000:
                                // The popup closes only on success, so text stays in the box after
                                // a failure or rejection.
                                if(window!=null&&window.isShowing())window.dismiss();
                                // Reloads the three-comment preview so the new comment and the new
                                // count appear.
                                getCommentList();
                                Toast.makeText(PhotoAudioActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(PhotoAudioActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        },params, IcApi.SEND_ARTICLE_COMMENT);
    }
    private void getCommentList() {
        Map<String,String> params =new HashMap<>();
        params.put("token", SaveUtil.getString(this,"login_msg","token",""));
        params.put("content_id", ""+id);
        // Asks only for the first page of three; the full list lives in AllCommentActivity.
        params.put("limit","3");
        params.put("page","1");
        RequestUtil.getCommentList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"getCommentList..."+object);
                try {
                    JSONObject root =new JSONObject(""+object);
                    if(root.has("code")){
                        switch (root.getInt("code")){
                            case 1000:
                            // The adapter is null when id was -1. It is cleared before new data is
                            // parsed so that old comments do not remain.
                            if(adapter!=null)adapter.clear();
                            Gson gson =new Gson();
                            ContentCommentListBean contentCommentListBean =gson.fromJson(""+object,ContentCommentListBean.class);
                            initComment(contentCommentListBean);
                            break;

                            case 1026:
                            // On this code the preview is emptied and the "more" link is hidden,
                            // while the count views keep their old values.
                            if(adapter!=null)adapter.clear();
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
        },params,IcApi.GET_ARTICLE_COMMENT);
    }
    private void initComment(ContentCommentListBean contentCommentListBean) {
        if(contentCommentListBean!=null) {
            if(contentCommentListBean.getList()!=null){
                List<ContentCommentListBean.ListBean> beanList =new ArrayList<>();
                for(int i=0;i<contentCommentListBean.getList().size();i++){
                    // Copies at most three entries in order even if the server returns more; with
                    // five, only the first three are shown.
                    if(beanList.size()<3)beanList.add(contentCommentListBean.getList().get(i));
                }
                adapter.setData(beanList);
            }
            // Num is the total count, not the size of the list, so it can be larger than the three
            // rows shown.
            comment_countTv.setText(""+contentCommentListBean.getNum());
            comment_contentTv.setText("(" +contentCommentListBean.getNum()+ ")");
            // With a total of 3 or more, the "more" link appears; below 3 it is hidden, since
            // every comment already fits in the preview.
            if (contentCommentListBean.getNum() >= 3) {
                moreTv.setVisibility(View.VISIBLE);
            } else moreTv.setVisibility(View.GONE);
        }
    }
    /**
     * The greenrobot EventBus delivers to onEventMainThread methods on the main thread, so the
     * dialog can be shown directly. urlList is null if the event arrives before a detail list has
     * loaded.
     */
    public void onEventMainThread(EnlargePictureEvent event) {
        ImageUtil.showDialog(urlList,event.getPosition(),this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing; any other request code is passed on
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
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
        // Unregistered first so no EnlargePictureEvent reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Stops the shared player, passing a drawable resource for it to use, so audio does not
        // keep playing after this screen closes.
        AudioHandleUtils.getInstance().stopPlay(R.drawable.audio_3);
        super.onDestroy();
    }
}
