/*
 * Forwards each change of the scroll offset to a single optional listener, passing this view with
 * the new and old offsets.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every change of its scroll position to one listener.
 */
public class MyScrollView extends ScrollView {
    /**
     * Holds at most one listener; a new setter call replaces it, and null turns reporting off.
     */
    private OnScollChangedListener onScollChangedListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScollChangedListener(OnScollChangedListener onScollChangedListener) {
        this.onScollChangedListener = onScollChangedListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, the scroll behaves as a plain ScrollView.
        if (onScollChangedListener != null) {
            onScollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface OnScollChangedListener {
        /**
         * The offsets are in pixels; y greater than oldy means the content moved up.
         */
        void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
