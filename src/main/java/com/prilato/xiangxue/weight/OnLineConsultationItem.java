/*
 * Draws one chat message as either the user's own bubble or the other party's, choosing the side
 * by isSelf and text or image by isMsg. The full constructor stores the message fields, inflates
 * the layout and calls setData, which shows one side layout and hides the other. For image
 * messages the image view gets a click listener, and onClick opens showDialog, a full-screen popup
 * with the picture that closes when the picture is tapped. Own images come from the local uri,
 * while the other party's image address is read from msg.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.MyImageLoader;

public class OnLineConsultationItem extends RelativeLayout implements View.OnClickListener {

    private TextView otherChatContentTv;
    private RelativeLayout otherUserLayout;
    private TextView currTimeTv;
    private ImageView otherUserHeadIv;
    private TextView otherUserNameTv, myselfUserNameTv;
    private ImageView mySelfHeadIv, myselfIv, otherIV;
    private RelativeLayout myselfUserLayout;
    private TextView myselfChatContentTv;
    private Uri uri;
    private String headPath,userName;
    private boolean isMsg ,isSelf;
    private String msg;


    public OnLineConsultationItem( Context context,String headPath,String userName,String msg ,Uri uri, boolean isMsg,  boolean isSelf) {
        super(context);
        this.headPath = headPath;
        this.userName = userName;
        this.isMsg = isMsg;
        this.msg = msg;
        this.isSelf = isSelf;
        this.uri = uri;
        initView(context);
        setData();
    }

    /**
     * Inflates the layout but stores no message and never runs setData, so every view keeps its
     * layout default.
     */
    public OnLineConsultationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.online_consultation_item_layout, this);
        otherUserLayout = (RelativeLayout) findViewById(R.id.otherUserLayout);
        currTimeTv = (TextView) findViewById(R.id.currTimeTv);
        otherUserHeadIv = (ImageView) findViewById(R.id.otherUserHeadIv);
        otherUserNameTv = (TextView) findViewById(R.id.otherUserNameTv);
        otherChatContentTv = (TextView) findViewById(R.id.otherChatContentTv);
        otherIV = (ImageView) findViewById(R.id.otherIV);
        myselfUserLayout = (RelativeLayout) findViewById(R.id.myselfUserLayout);
        mySelfHeadIv = (ImageView) findViewById(R.id.mySelfHeadIv);
        myselfUserNameTv = (TextView) findViewById(R.id.myselfUserNameTv);
        myselfChatContentTv = (TextView) findViewById(R.id.myselfChatContentTv);
        myselfIv = (ImageView) findViewById(R.id.myselfIv);
    }

    private void setData() {
        if (isSelf) {
            myselfUserLayout.setVisibility(VISIBLE);
            otherUserLayout.setVisibility(GONE);
            //自己的头像
            MyImageLoader.loadImage(headPath,mySelfHeadIv, ImageUtil.getCircleOptions());
            // Concatenating with an empty string shows a null name as the text "null".
            myselfUserNameTv.setText(""+userName);
            if (isMsg){
                myselfChatContentTv.setVisibility(VISIBLE);
                myselfChatContentTv.setText(""+msg);
                myselfIv.setVisibility(GONE);
            }else {
                // Own images are shown straight from the local uri; msg is not used for them.
                myselfIv.setImageURI(uri);
                myselfChatContentTv.setVisibility(GONE);
                myselfIv.setOnClickListener(this);


            }
        }else {
            myselfUserLayout.setVisibility(GONE);
            otherUserLayout.setVisibility(VISIBLE);

              //另外一方头像
            MyImageLoader.loadImage(headPath,otherUserHeadIv, ImageUtil.getCircleOptions());
            otherUserNameTv.setText(""+userName);
            if (isMsg){
                otherChatContentTv.setVisibility(VISIBLE);
                otherChatContentTv.setText(""+msg);
                otherIV.setVisibility(GONE);
            }else {
                // For the other party, msg carries the image address and is loaded only when it
                // starts with "http"; otherwise the view keeps its layout image but still opens
                // the popup when tapped.
                if (!TextUtils.isEmpty(msg) && msg.startsWith("http")) {
                    MyImageLoader.loadImage(msg,otherIV, ImageUtil.getDefaultOptions());
                     }
                otherIV.setOnClickListener(this);
                otherChatContentTv.setVisibility(GONE);
            }
        }
    }

    /**
     * The popup is created focusable and fills the screen; isMyself chooses the local uri over the
     * path loaded through MyImageLoader.
     */
    private void showDialog(String path ,Uri uri,boolean isMyself) {
        View contentView = View.inflate(getContext(), R.layout.show_image_layout,null);
        final PopupWindow window = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        window.showAtLocation(contentView, Gravity.BOTTOM, 0,0);
        window.setTouchable(true);

        ImageView imageIv = (ImageView) contentView.findViewById(R.id.imageIv);
        if (isMyself){
            imageIv.setImageURI(uri);
        }else {
            MyImageLoader.loadImage(path, imageIv,ImageUtil.getDefaultOptions());
        }
        // Tapping the picture is the only dismissal set up here.
        imageIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the two image views get this listener, and only for image messages; the own-image
        // case passes an empty path because the popup then reads uri.
        switch (v.getId()){
            case R.id.otherIV:
                showDialog(msg,uri,false);
                break;
            case R.id.myselfIv:
                showDialog("",uri,true);
                break;
        }
    }
}
