package com.prilato.xiangxue.weight.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text message in a chat bubble with its arrow on the left (see BubbleDrawable). The bubble is
 * the view's background, and the arrow's width is added to the left padding.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        BubbleDrawable bubble = new BubbleDrawable(getResources().getDisplayMetrics().density, 0xffdff3d3);
        setBackground(bubble);
        setPadding(getPaddingLeft() + bubble.getArrowWidth(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
