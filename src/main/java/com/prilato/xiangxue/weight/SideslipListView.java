package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 侧滑删除列表: a row swiped to the left shows its delete button, as in ListSlideView (the row is
 * a horizontal LinearLayout, the delete button follows the content with a fixed width, and a row
 * whose button has width 0 does not slide).
 */
public class SideslipListView extends ListSlideView {

    public SideslipListView(Context context) {
        super(context);
    }

    public SideslipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideslipListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
