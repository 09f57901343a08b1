/*
 * Draws a circular progress ring: a grey full circle, plus a coloured arc that runs clockwise from
 * 12 o'clock with a dot at each end. setProgress turns progress and maxProgress into the sweep
 * angle raduios and invalidates. onDraw then works out the centre, radius and end point again from
 * the view's current size on every pass.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilato.xiangxue.util.LogUtils;

public class CirProgressBar extends View {

    private Paint mPaint;

    /**
     * Colours are ARGB with full alpha.
     */
    private int bgColor = 0xFFBFBFBF;
    private int prColor = 0xFF64B7A6;
    private int textColor = 0xFF393939;
    private int outR = 42;

    private float fromX = 0;// 圆心X
    private float fromY = 0;// 圆心Y

    private float startFromX = 0;// 0度位置
    private float startFromY = 0;// 0度位置
    private float endFromX = 0;// 当前终点位置
    private float endFromY = 0;// 当前终点位置

    private float density;

    private double raduios = 0;// 圆心角

    private int progress = 50;

    private int maxProgress = 100;

    public CirProgressBar(Context context) {
        super(context);
        init();
    }

    public CirProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        density = getResources().getDisplayMetrics().density;
        // Only a first value; onDraw replaces it based on the view size.
        outR = (int) (21 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The radius fits the shorter side, less 6 px for the stroke, e.g. 100x80 gives 34. The
        // integer halves below put the centre on whole pixels.
        outR = width > height ? height / 2 - 6 : width / 2 - 6;
        fromX = width / 2;
        fromY = height / 2;
        startFromX = fromX;
        startFromY = fromY - outR;

        /** 进度处理 */
        if (raduios >= 0 && raduios < 90) {// 0到90度，右上
            endFromX = (float) (fromX + outR * Math.cos(Math.toRadians(90 - raduios)));
            endFromY = (float) (fromY - outR * Math.sin(Math.toRadians(90 - raduios)));
        } else if (raduios >= 270 && raduios <= 360) {// 270到360度，左上
            endFromX = (float) (fromX - outR * Math.cos(Math.toRadians(raduios - 270)));
            endFromY = (float) (fromY - outR * Math.sin(Math.toRadians(raduios - 270)));
        } else if (raduios >= 90 && raduios < 180) {// 90度到180度，右下
            endFromX = (float) (fromX + outR * Math.sin(Math.toRadians(180 - raduios)));
            endFromY = (float) (fromY + outR * Math.cos(Math.toRadians(180 - raduios)));
        } else if (raduios >= 180 && raduios < 270) {// 180度到270度，左下
            endFromX = (float) (fromX - outR * Math.cos(Math.toRadians(270 - raduios)));
            endFromY = (float) (fromY + outR * Math.sin(Math.toRadians(270 - raduios)));
        }

        /** 绘画背景 */
        mPaint.setStrokeWidth(4 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(bgColor);
        canvas.drawCircle(fromX, fromY, outR, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(prColor);

        /** 绘画进度 */
        if (raduios > 0 && raduios <= 360) {
            // 绘画起点
            canvas.drawCircle(startFromX, startFromY, 2 * density, mPaint);
            // 绘画终点
            canvas.drawCircle(endFromX, endFromY, 2 * density, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4 * density);
            RectF oval = new RectF(fromX - outR, fromY - outR, fromX + outR, fromY + outR);  // 用于定义的圆弧的形状和大小的界限
            // Canvas angle 270 is 12 o'clock, and the sweep runs clockwise, matching the end-point
            // maths above.
            canvas.drawArc(oval, 270, (float) raduios, false, mPaint);  // 根据进度画圆弧

        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;

        // 计算所占圆心角大小
        if (maxProgress != 0) {
            // Float division, so 25 of 100 gives 90 degrees and 1 of 3 gives 120. With maxProgress
            // 0 the angle keeps its old value.
            raduios = (float) this.progress / maxProgress * 360;
        }
        LogUtils.e("print", " raduios=" + raduios + "  progress=" + this.progress);
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * The angle is not recomputed here; a new maximum takes effect on the next setProgress call.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

}
