/*
 * A list row that shows an image and a text caption for one photo-with-text entry. Both
 * constructors inflate the same layout, and setData is public so a row can be bound again with
 * another bean.
 */
package com.prilato.xiangxue.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.PhotoTextDetialsBean;

public class PhotoTextItemView extends LinearLayout {
    public PhotoTextItemView(Context context, PhotoTextDetialsBean.ListBean.DetailListBean bean) {
        super(context);
        initView(context);
        setData(bean);
    }

    public PhotoTextItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private ImageView imageView;
    private TextView contentTv;

    private void initView(Context context) {
        inflate(context, R.layout.photo_text_item_layout, this);
        imageView = (ImageView) findViewById(R.id.imageIv);
        contentTv = (TextView) findViewById(R.id.contentTv);
    }

    /**
     * A null bean leaves the current image and text unchanged.
     */
    public void setData(PhotoTextDetialsBean.ListBean.DetailListBean bean) {
        if (bean != null) {
            // Concatenating with "" turns a null text into the literal "null" rather than
            // throwing.
            contentTv.setText(bean.getText() + "");
            MyImageLoader.loadImage(bean.getImage(), imageView, ImageUtil.getDefaultOptions());
        }

    }

}
