package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * @描述: 条目左滑，露出条目右侧的按钮（编辑、删除等）
 * <p>
 * A row can slide when its children reach past its right edge: a horizontal LinearLayout whose
 * first child fills the row and whose buttons follow with fixed widths. A leftward swipe moves the
 * row's content by up to the width of that hidden part; on release the row opens fully when more
 * than half of it shows, and closes otherwise. One row is open at a time: a touch on another row
 * only closes it, and slideBack() closes it from code.
 */
public class ListSlideView extends ListView {
    private Scroller scroller;
    /**
     * 系统判定为滑动的最小距离
     */
    private int mTouchSlop;
    private int downX;
    private int downY;
    //按下时条目已滑开的距离
    private int downScrollX;
    //触摸的条目与已滑开的条目
    private View touchView;
    private View openView;
    //Scroller 正在移动的条目
    private View scrollingView;
    private boolean isSliding;
    //本次手势只用来关闭已滑开的条目
    private boolean isSwallowing;

    public ListSlideView(Context context) {
        this(context, null);
    }

    public ListSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                isSliding = false;
                isSwallowing = false;
                int position = pointToPosition(downX, downY);
                touchView = position == AdapterView.INVALID_POSITION
                        ? null : getChildAt(position - getFirstVisiblePosition());
                downScrollX = touchView == null ? 0 : touchView.getScrollX();
                if (openView != null && openView != touchView) {
                    // A touch outside the open row only closes it.
                    slideBack();
                    isSwallowing = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSlide(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (isSwallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                isSwallowing = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !isSliding && !startSlide(ev)
                && openView != null && Math.abs(ev.getY() - downY) > mTouchSlop) {
            // The list scrolls: the open row closes before it can be reused for another item.
            slideBack();
        }
        if (!isSliding) {
            return super.onTouchEvent(ev);
        }
        int hidden = hiddenWidth(touchView);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = downScrollX + downX - (int) ev.getX();
                touchView.scrollTo(Math.max(0, Math.min(hidden, scrollX)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isSliding = false;
                if (touchView.getScrollX() > hidden / 2) {
                    openView = touchView;
                    smoothScroll(touchView, hidden);
                } else {
                    openView = null;
                    smoothScroll(touchView, 0);
                }
                break;
        }
        return true;
    }

    /**
     * Starts a slide once the finger has moved sideways past the touch slop while staying within
     * it vertically, on a row that has a hidden part. The list's own handling of the gesture
     * (pressed state, click) is cancelled then.
     */
    private boolean startSlide(MotionEvent ev) {
        if (isSliding || touchView == null || hiddenWidth(touchView) <= 0) {
            return false;
        }
        if (Math.abs(ev.getX() - downX) > mTouchSlop && Math.abs(ev.getY() - downY) < mTouchSlop) {
            isSliding = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    /**
     * The width of the row's children beyond its right edge, 0 for a row with nothing hidden.
     */
    private int hiddenWidth(View row) {
        if (!(row instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) row;
        int right = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != GONE) {
                right = Math.max(right, child.getRight());
            }
        }
        return Math.max(0, right + group.getPaddingRight() - group.getWidth());
    }

    private void smoothScroll(View row, int toX) {
        if (scrollingView != null && scrollingView != row && !scroller.isFinished()) {
            // Another row is still moving: it goes straight to its end.
            scroller.abortAnimation();
            scrollingView.scrollTo(scroller.getFinalX(), 0);
        }
        scrollingView = row;
        int dx = toX - row.getScrollX();
        scroller.startScroll(row.getScrollX(), 0, dx, 0, Math.max(100, Math.abs(dx)));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (scrollingView != null && scroller.computeScrollOffset()) {
            scrollingView.scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    /**
     * 用户强制还原滑开的条目
     */
    public void slideBack() {
        if (openView != null) {
            smoothScroll(openView, 0);
            openView = null;
        }
    }
}
