/*
 * An ImageView subclass that adds no behaviour; its three constructors cover creation in code,
 * from XML, and from XML with a default style attribute.
 */
package com.prilato.xiangxue.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 布局中使用的图片控件(封面、课程图等)，由 MyImageLoader 加载图片
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
