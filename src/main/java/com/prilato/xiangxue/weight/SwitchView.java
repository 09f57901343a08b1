/*
 * Draws a pill-shaped on/off switch by hand and flips its state on each click. The click handler
 * toggles isOpen, notifies the optional listener and invalidates. onDraw then recomputes every
 * geometry field from the current size, so those fields only serve as scratch values for drawing.
 * setOpen and setOpen_backgroundColor redraw too, but they do not notify the listener.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;


public class SwitchView extends View {
    private int width;
    private int parentHeight;
    /**
     * Track height in pixels; initView replaces the 50 with 25dp converted by density.
     */
    private int height = 50;
    private int r;
    private int filletR;//角半径
    private int d = 4;//边缘宽度

    private int rectangleWidth;//圆角矩形的矩形宽度

    private int fromX;
    private int fromY;
    private int fx;
    private int fy;
    private float density;
    private int open_backgroundColor = 0xffe2041d;

    private int close_backgroundColor = 0xffdcdcdc;
    private boolean isOpen = false;
    private IOnSwitchStateChangeListener listener;

    public SwitchView(Context context) {
        super(context);
        initView();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOpen_backgroundColor(int open_backgroundColor) {
        this.open_backgroundColor = open_backgroundColor;
        invalidate();
    }


    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
        invalidate();
    }

    Paint paint;

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);//设置防抖动
        density = getResources().getDisplayMetrics().density;
        height = (int) (25 * density);
        // Both sizes scale with density: at density 2 the track is 50px high with a 4px gap around
        // the knob.
        d = (int) (2 * density);
        paint.setStyle(Paint.Style.FILL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("print", "点击了");
                if (isOpen) {

                    isOpen = false;
                } else {
                    isOpen = true;
                }

                if (listener != null) {
                    // The listener gets the new state, because isOpen is flipped before this call.
                    listener.OnSwitchStateChange(isOpen, SwitchView.this);
                }
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {

        width = SwitchView.this.getWidth();
        parentHeight = SwitchView.this.getHeight();
        // The knob radius leaves a gap of d above and below: with height 50 and d 4, r = (50 - 8)
        // / 2 = 21.
        r = (height - 2 * d) / 2;
        filletR = (height - 2 * d) / 2;
        // Each rounded end takes height / 2. Example: width 100 gives a 50px middle rectangle
        // starting at fromX 25, and a 60px-tall view gives fromY 5 to centre the track.
        rectangleWidth = width - height;
        fromX = (width - rectangleWidth) / 2;
        fromY = (parentHeight - height) / 2;
        // With those numbers, closed puts the knob centre at x 25 and open puts it at 100 - 4 - 21
        // = 75; y is 30 in both states.
        if (!isOpen) {
            fx = r + d;
            fy = r + d + fromY;
        } else {
            fx = width - d - r;
            fy = r + d + fromY;
        }


        if (isOpen) {
            paint.setColor(open_backgroundColor);
        } else {
            paint.setColor(close_backgroundColor);
        }

        RectF oval1 = new RectF(0, fromY, height, height + fromY);// 设置个新的长方形，扫描测量
        // The left cap sweeps 180 degrees starting from the bottom (90) through the left side.
        canvas.drawArc(oval1, 90, 180.0f, true, paint);//绘制半圆弧


        RectF oval2 = new RectF(width - height, fromY, width, height + fromY);// 设置个新的长方形，扫描测量
        // The right cap sweeps 180 degrees starting from the top (-90) through the right side.
        canvas.drawArc(oval2, -90, 180.0f, true, paint);//绘制半圆弧

        canvas.drawRect(fromX, fromY, fromX + rectangleWidth, (height + fromY), paint);

        // The knob is always white and is drawn last so it sits on top of the track.
        paint.setColor(0xffffffff);
        canvas.drawCircle(fx, fy, r, paint);
        Log.e("print", fx + "  " + fy + "  " + r + "  ");

    }

    public void setOnSwitchStateChangeListener(IOnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Fired only from a user click, not from setOpen.
     */
    public interface IOnSwitchStateChangeListener {
        public void OnSwitchStateChange(boolean isOpen, SwitchView switchView);
    }
}
