package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多. Wraps the one content view given in the layout (a ListView, GridView or
 * ScrollView, or a layout holding one). Pulled down while the content shows its top, a header
 * appears above it; released once the header shows in full, it stays and OnHeaderRefreshListener
 * is called. Pulled up while the content shows its end, a footer appears below it in the same way
 * and OnFooterRefreshListener is called. onHeaderRefreshComplete and onFooterRefreshComplete hide
 * them again. No new pull starts while one is refreshing.
 */
public class PullToRefreshView extends LinearLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    //拖动距离与手指移动距离之比
    private static final float PULL_RATIO = 0.5f;

    private int state = STATE_IDLE;
    private int touchSlop;
    private int indicatorHeight;
    private float lastY;
    private float downY;

    private LinearLayout headerView;
    private TextView headerTv;
    private ProgressBar headerProgress;
    private LinearLayout footerView;
    private TextView footerTv;
    private ProgressBar footerProgress;

    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        indicatorHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = createIndicator();
        headerTv = (TextView) headerView.getChildAt(1);
        headerProgress = (ProgressBar) headerView.getChildAt(0);
        footerView = createIndicator();
        footerTv = (TextView) footerView.getChildAt(1);
        footerProgress = (ProgressBar) footerView.getChildAt(0);
    }

    /**
     * A row with a small spinner and a line of text, for the header and the footer.
     */
    private LinearLayout createIndicator() {
        LinearLayout indicator = new LinearLayout(getContext());
        indicator.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        indicator.addView(progressBar);
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xff666666);
        textView.setTextSize(14);
        textView.setPadding(indicatorHeight / 6, 0, 0, 0);
        indicator.addView(textView);
        return indicator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header sits just above the content and the footer just below it, both outside the
        // view; the pull scrolls this view to show one of them.
        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight);
        headerParams.topMargin = -indicatorHeight;
        addView(headerView, 0, headerParams);
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight));
        headerTv.setText("下拉刷新");
        footerTv.setText("上拉加载更多");
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
        this.onHeaderRefreshListener = onHeaderRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
        this.onFooterRefreshListener = onFooterRefreshListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_IDLE) {
                    break;
                }
                float dy = ev.getY() - downY;
                View target = getScrollTarget();
                if (dy > touchSlop && onHeaderRefreshListener != null
                        && (target == null || !target.canScrollVertically(-1))) {
                    state = STATE_PULL_DOWN;
                } else if (dy < -touchSlop && onFooterRefreshListener != null
                        && (target == null || !target.canScrollVertically(1))) {
                    state = STATE_PULL_UP;
                }
                if (state != STATE_IDLE) {
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_IDLE || state == STATE_REFRESHING) {
            // Reached when the content takes no touches itself: the pull can start here too.
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && onInterceptTouchEvent(ev)) {
                return true;
            }
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int delta = (int) ((ev.getY() - lastY) * PULL_RATIO);
                lastY += delta / PULL_RATIO;
                int offset = getScrollY() - delta;
                if (state == STATE_PULL_DOWN) {
                    // A pull down only shows the header, never the footer.
                    offset = Math.min(0, offset);
                    headerTv.setText(offset <= -indicatorHeight ? "松开刷新" : "下拉刷新");
                } else {
                    offset = Math.max(0, offset);
                    footerTv.setText(offset >= indicatorHeight ? "松开加载" : "上拉加载更多");
                }
                scrollTo(0, offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_PULL_DOWN && getScrollY() <= -indicatorHeight) {
                    state = STATE_REFRESHING;
                    scrollTo(0, -indicatorHeight);
                    headerTv.setText("正在刷新...");
                    headerProgress.setVisibility(VISIBLE);
                    onHeaderRefreshListener.onHeaderRefresh(this);
                } else if (state == STATE_PULL_UP && getScrollY() >= indicatorHeight) {
                    state = STATE_REFRESHING;
                    scrollTo(0, indicatorHeight);
                    footerTv.setText("正在加载...");
                    footerProgress.setVisibility(VISIBLE);
                    onFooterRefreshListener.onFooterRefresh(this);
                } else {
                    reset();
                }
                break;
        }
        return true;
    }

    /**
     * The view whose scrolling decides when a pull may start: the content itself when it is a list
     * or a scroll view, else the first one inside it.
     */
    private View getScrollTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                View target = findScrollable(child);
                return target != null ? target : child;
            }
        }
        return null;
    }

    private View findScrollable(View view) {
        if (view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View target = findScrollable(group.getChildAt(i));
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    private void reset() {
        state = STATE_IDLE;
        scrollTo(0, 0);
        headerTv.setText("下拉刷新");
        headerProgress.setVisibility(GONE);
        footerTv.setText("上拉加载更多");
        footerProgress.setVisibility(GONE);
    }

    /**
     * 刷新完成，收起头部
     */
    public void onHeaderRefreshComplete() {
        reset();
    }

    /**
     * 加载完成，收起底部
     */
    public void onFooterRefreshComplete() {
        reset();
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
