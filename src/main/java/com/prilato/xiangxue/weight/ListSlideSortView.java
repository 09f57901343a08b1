/*
 * Extends ListView with two gestures: a leftward horizontal drag that scrolls one row's content to
 * reveal its right padding, and a long-press drag that floats a snapshot of a row and reports
 * where it was dropped. onTouchEvent routes each event. Slides set canMove and move itemView
 * directly, then a Scroller run through computeScroll snaps the row open or shut. Drags shift
 * draggingItemViewRect, and dispatchDraw paints the bitmap over the children. Sliding needs the
 * mode attribute to be MODE_RIGHT, while long-press drag is wired only by the two-argument
 * constructor; the adapter is never reordered here.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.LogUtils;

/**
 * @描述: 组合右滑手势和排序功能
 */
public class ListSlideSortView extends ListView {
    //default_mode
    public static int MODE_FORBID = 0;

    //右划
    public static int MODE_RIGHT = 1;

    /**
     * Set from the SlideMode_mode attribute; MODE_FORBID turns off row sliding but leaves
     * long-press dragging in place.
     */
    private int mode = MODE_FORBID;
    /**
     * Animates only itemView's horizontal scroll, not the list itself; computeScroll applies each
     * step.
     */
    private Scroller scroller;
    /**
     * 系统判定为滑动的最小距离
     * 横向移动超过该值且纵向移动小于该值时，才判定为横向滑动，
     * 以免一次点击就触发滑动动作
     */
    private int mTouchSlop;

    /**
     * 触摸点的X坐标
     */
    private int downX;
    /**
     * 触摸点的Y坐标
     */
    private int downY;

    /**
     * 条目滑开后的目标位置
     */
    private int rightLength = 0;
    /**
     * 是否可以滑动
     */

    private boolean canMove = false;

    /**
     * slidePosition：触摸点对应的文本项位置
     */

    private int slidePosition;

    /**
     * 点中的条目所对应的布局文件
     */
    private View itemView;
    /**
     * 正在拖动的条目
     *
     */
    private View draggingItemView;

    /**
     * 判断当前slidePosition是否已经进行了滑动，防止滑动之后，还以点击的方式
     */
    private boolean isSlided = false;

    // @描述: 标示当前是否进行过拖动
    private boolean isDraging = false;
    //需要排序的列表变动

    private OnMoveItemListener onMoveItemListener;
    /**
     * Adapter position of the long-pressed row, later passed as the first argument of onMove.
     */
    private int srcPosition;
    /**
     * Bounds of the floating snapshot in list coordinates; drags only shift it vertically, and
     * drawing uses just its left and top.
     */
    private RectF draggingItemViewRect;
    private Paint mPaint;
    /**
     * Non-null only while a drag is running, and dispatchDraw uses that as its signal to paint.
     */
    private Bitmap bitmapFromView;


    /**
     * Called once per finished drag with adapter positions; the listener has to change the data
     * itself, since the view does not.
     */
    public interface OnMoveItemListener {
        void onMove(int srcPosition, int dstPosition);
    }

     /**
      * Reads the SlideMode mode attribute; if it is absent the default gives
      * MODE_FORBID. This constructor does not create mPaint or the long-click listener; the
      * two-argument constructor adds them after calling it.
      */
     public ListSlideSortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideMode);
        mode = a.getInt(R.styleable.SlideMode_mode, MODE_FORBID);
        a.recycle();
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public ListSlideSortView(Context context) {
        this(context, null);
    }


    public ListSlideSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideMode);
        mode = a.getInt(R.styleable.SlideMode_mode, MODE_FORBID);
        a.recycle();
        mPaint=new Paint();
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id){
                // Hiding the pressed row leaves a gap under the floating snapshot; handleUpEvent
                // or a cancel in dispatchTouchEvent makes it visible again.
                view.setVisibility(View.GONE);
                srcPosition=position;
                draggingItemView=view;
                bitmapFromView=getBitmapFromView(view);
                isDraging=true;
                draggingItemViewRect=new RectF();
                draggingItemViewRect.set(view.getLeft(),view.getTop(),view.getRight(),view.getBottom());
                return false;
            }
        });
    }

    /**
     * Turns on the view's drawing cache, which stays on afterwards, and builds the snapshot bitmap
     * from it.
     */
    public static Bitmap getBitmapFromView(View view) {

        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        return bitmap;
    }

    /**
     * Moves the snapshot by the change since the last event, then stores the new y in downY.
     * Example: downY 300 and event y 312 give dy 12, so the rect moves 12 px down and downY
     * becomes 312.
     */
    private void handleMoveEvent(MotionEvent ev){
        float y=ev.getY();
        float dy=y-downY;
        downY=(int)y;
        draggingItemViewRect.offset(0,dy);
        invalidate();
    }

    private void handleUpEvent(MotionEvent ev){
        isDraging=false;
        bitmapFromView=null;
        draggingItemView.setVisibility(VISIBLE);
        draggingItemView=null;
        // pointToPosition returns -1 when the finger is over no row, so the drop falls back to the
        // source and the listener gets onMove(src, src).
        int dstPosition = pointToPosition((int)ev.getX(), (int)ev.getY());
        dstPosition = (dstPosition == -1) ? srcPosition : dstPosition;
        if (onMoveItemListener != null) {
            onMoveItemListener.onMove(srcPosition, dstPosition);
        }
    }

    public void setOnMoveItemListener(OnMoveItemListener listener) {
        this.onMoveItemListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL && isDraging) {
            isDraging = false;
            bitmapFromView = null;
            draggingItemView.setVisibility(VISIBLE);
            draggingItemView = null;
            invalidate();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the snapshot lands on top of them.
        super.dispatchDraw(canvas);
        if(bitmapFromView!=null && draggingItemViewRect!=null)
            canvas.drawBitmap(bitmapFromView,draggingItemViewRect.left,draggingItemViewRect.top,mPaint);
    }

    /**
     * 处理我们拖动ListView item的逻辑
     *
     * @param ev
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean flag = false;
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                System.out.println("touch-->down");
                // In MODE_FORBID only downY is recorded; the long-press drag measures its vertical
                // offsets from it.
                if (mode == MODE_FORBID)
                {
                    downY = (int) ev.getY();
                    return super.onTouchEvent(ev);
                }
                else if (isSlided)
                {
                    // A press while a row is open only closes that row and returns false without
                    // reaching ListView, so it does not act as a click.
                    scrollBack();
                    return flag;
                }
                else if (!scroller.isFinished())
                {
                    // Presses that arrive while an open or close animation is still running are
                    // ignored.
                    return flag;
                }
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                slidePosition = pointToPosition(downX, downY);
                if (slidePosition == AdapterView.INVALID_POSITION) {
                    return super.onTouchEvent(ev);
                }
                // Children are indexed from the first visible row. Example: first visible position
                // 5 and touched position 8 give child 3.
                itemView = getChildAt(slidePosition - getFirstVisiblePosition());
                if (mode == MODE_RIGHT) {
                    // rightLength is never negative. For example, a paddingRight of 120 gives
                    // 120.
                    rightLength = itemView.getPaddingRight();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                System.out.println("touch-->up");
                //抬起时，直接滑到最终位置
                if (canMove) {
                    canMove = false;
                    // On release, scrollByDistanceX decides whether a partly slid row ends open or
                    // closed.
                    scrollByDistanceX();
                }
                if(isDraging){
                    handleUpEvent(ev);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(isDraging){
                    handleMoveEvent(ev);
                }
                //当触摸滑动是，我们接管默认的行为
                System.out.println("touch-->move");
                if (!canMove && slidePosition != AdapterView.INVALID_POSITION) {
                    //如果是横向移动的距离，大于mTouchSlop，并且纵向的距离小于mTouchSlop，那就直接简单的判定，纯粹的横向移动
                    if (Math.abs(ev.getX() - downX) > mTouchSlop && Math.abs(ev.getY() - downY) < mTouchSlop) {
                        // downX - x is positive when the finger moved left; only that direction in
                        // MODE_RIGHT starts a slide.
                        if ((downX - x) > 0 && mode == MODE_RIGHT) {
                            canMove = true;
                        } else {
                            canMove = false;
                        }
                        //取消列表自身对本次手势的处理
                        MotionEvent e = MotionEvent.obtain(ev);
                        e.setAction(MotionEvent.ACTION_CANCEL |
                                (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        onTouchEvent(e);
                    }
                }
                if (canMove) {
                    //主动向父控件申请获取滑动控制权
                    requestDisallowInterceptTouchEvent(true);
                    int movex = downX - x;
                    if ((downX - x) > 0 && mode == MODE_RIGHT) {
                        // The offset is the leftward distance and is not capped at rightLength
                        // during the drag; moving back past downX pins the row at 0.
                        itemView.scrollTo(movex, 0);
                    } else
                        itemView.scrollTo(0, 0);
                    // Returning before super.onTouchEvent keeps the list from also scrolling
                    // vertically during a slide.
                    return true;//true表示消费了本次事件
                }
                break;
            }
            default:
                break;
        }
        flag = super.onTouchEvent(ev);
        return flag;
    }


    /**
     * Snaps to open when the row is scrolled at least half of rightLength, with integer halving.
     * Example: rightLength 120 gives a cutoff of 60, so scrollX 70 opens and scrollX 40 closes.
     */
    private void scrollByDistanceX() {
        if (mode == MODE_FORBID) {
            return;
        }
        if (itemView.getScrollX() > 0 && mode == MODE_RIGHT) {
            if (itemView.getScrollX() >= rightLength / 2) {
                LogUtils.e("ListSlideView1","itemView.getScrollX()="+itemView.getScrollX()+"  rightLength / 2="+(rightLength / 2));
                scrollLeft();
            } else {
                LogUtils.e("ListSlideView2","itemView.getScrollX()="+itemView.getScrollX()+"  rightLength / 2="+(rightLength / 2));
                scrollBack();
            }
          return;
        }else{
            LogUtils.e("ListSlideView3","itemView.getScrollX()="+itemView.getScrollX()+"  rightLength / 2="+(rightLength / 2));
            scrollBack();
            return;
        }
    }

    /**
     * 滑动到 rightLength 位置
     */
    private void scrollLeft() {
        isSlided = true;
        // The duration in ms equals the remaining distance. Example: rightLength 120 and scrollX
        // 70 animate 50 px over 50 ms.
        int setDelatX = rightLength - itemView.getScrollX();
        scroller.startScroll(itemView.getScrollX(), 0, setDelatX, 0,Math.abs(setDelatX));
        postInvalidate();
    }

    /**
     * 返回没滑之前的位置
     */
    private void scrollBack() {
        isSlided = false;
        // Animates from the current scrollX back to 0. Example: scrollX 40 runs startScroll(40, 0,
        // -40, 0, 40).
        scroller.startScroll(itemView.getScrollX(), 0, -itemView.getScrollX(), 0,Math.abs(itemView.getScrollX()));
        postInvalidate();
    }

    //scroller.startScroll()后会触发执行 computeScroll()进行滑动操作
    @Override
    public void computeScroll() {
        // Runs on each draw of the list, copies the scroller's position onto itemView and posts
        // another redraw until the animation is done.
        if (scroller.computeScrollOffset()) {
            itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 用户强制还原某项控件的滑动
     */
    public void slideBack(){
        // Closes whichever row itemView holds, which is the row from the latest press that passed
        // the slide checks in ACTION_DOWN.
        scrollBack();
    }
}
