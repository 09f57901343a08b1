package com.prilato.xiangxue.weight.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A chat bubble holding other views (a voice message), with its arrow on the left (see
 * BubbleDrawable). The bubble is the view's background, and the arrow's width is added to the left
 * padding.
 */
public class BubbleLinearLayout extends LinearLayout {

    public BubbleLinearLayout(Context context) {
        super(context);
        init();
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        BubbleDrawable bubble = new BubbleDrawable(getResources().getDisplayMetrics().density, 0xffdff3d3);
        setBackground(bubble);
        setPadding(getPaddingLeft() + bubble.getArrowWidth(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
