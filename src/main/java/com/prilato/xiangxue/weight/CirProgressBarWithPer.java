/*
 * Draws a ring progress indicator: a grey full circle, a coloured arc sweeping clockwise from
 * twelve o'clock, dots at the arc's two ends and a centred label. setProgress clamps the value,
 * turns it into an angle in raduios against maxProgress and invalidates. onDraw then recomputes
 * the radius and centre from the current size, derives the arc's end point from that angle and
 * paints. All drawing shares the one mPaint, whose style, colour, stroke and text size are reset
 * before each element, so getStrWidth and getStrHeight measure with whatever text size was set
 * just before them.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CirProgressBarWithPer extends View {
    private Paint mPaint;
    private int bgColor = 0xffbfbfbf;//灰色背景
    private int prColor = 0xff64b7a6;//进度条的颜色
    private int textColor = 0xff393939;
    private int textColor1 = 0xff7e7e7e;
    /**
     * init replaces this with a density-scaled value and onDraw replaces it again from the view
     * size, so the stored radius matters only between construction and the first draw.
     */
    private int outR = 93;//圆的半径
    private float fromX = 0, fromY = 0;//圆的中心点
    private float startFromX = 0, startFromY = 0;//起始点的中心坐标
    private float endFromX = 0, endFromY = 0;//结束点的中心坐标
    /**
     * Sweep of the progress arc in degrees, clockwise from the top; exactly 0 draws the
     * not-started label and exactly 360 draws Done.
     */
    private double raduios = 0;//结束点的角度值,初始化为0
    private int progress = 50;//进度
    private float density;//屏幕密度
    private int maxProgress = 100;//最大进度
    public CirProgressBarWithPer(Context context) {
        super(context);
        init();
    }

    public CirProgressBarWithPer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//去出锯齿
        density = getResources().getDisplayMetrics().density;
        outR = (int)(46.5*density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side less 12 px, so a 200 x 150 view gives outR = 75 - 12
        // = 63, centred at (100, 75).
        int mWidth = getWidth();
        int mHeight = getHeight();
        /**
         * 确定圆的半径，圆心位置
         */
        outR = (mWidth > mHeight) ? (mHeight / 2 - 12) : (mWidth / 2 - 12);
        fromX = (mWidth / 2);
        fromY = (mHeight / 2);
        startFromX = fromX;
        startFromY = fromY - outR;
        /**
         * 计算转动到raduios度的中心点位置坐标
         */
        if (raduios >= 0 && raduios < 90) {
            // Each branch handles one quarter of the circle, measured clockwise from the top with
            // screen y growing downwards; for raduios 90 the third branch gives sin 90 = 1 and cos
            // 90 = 0, so the end point is (fromX + outR, fromY), the right edge.
            endFromX = (float) (fromX + outR * Math.cos(Math.toRadians(90 - raduios)));
            endFromY = (float) (fromY - outR * Math.sin(Math.toRadians(90 - raduios)));
        } else if (raduios >= 270 && raduios <= 360) {
            endFromX = (float) (fromX - outR * Math.cos(Math.toRadians(raduios - 270)));
            endFromY = (float) (fromY - outR * Math.sin(Math.toRadians(raduios - 270)));
        } else if (raduios >= 90 && raduios < 180) {
            endFromX = (float) (fromX + outR * Math.sin(Math.toRadians(180 - raduios)));
            endFromY = (float) (fromY + outR * Math.cos(Math.toRadians(180 - raduios)));
        } else if (raduios >= 180 && raduios < 270) {
            endFromX = (float) (fromX - outR * Math.cos(Math.toRadians(270 - raduios)));
            endFromY = (float) (fromY + outR * Math.sin(Math.toRadians(270 - raduios)));
        }
        mPaint.setStrokeWidth(6f * density);//设置空心圆环的宽度
        mPaint.setStyle(Paint.Style.STROKE);//空心圆环
        mPaint.setColor(bgColor);//设置为背景，灰色
        canvas.drawCircle(fromX, fromY, outR, mPaint);//画出原始的空心圆圈
        mPaint.setStyle(Paint.Style.FILL);//设置实心
        mPaint.setColor(prColor);//设置进度颜色
        if (raduios > 0 && raduios <= 360) {//画实时进度，判断不为0是解决刚开始进入view时第一次刷新前的一次画圆
            //画实时进度
            canvas.drawCircle(startFromX, startFromY, 6, mPaint);
            // The dot radius 6 is in raw pixels, while the ring stroke is scaled by density.
            canvas.drawCircle(endFromX, endFromY, 6, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);//空心圆环
            mPaint.setStrokeWidth(6f * density);//设置进度摆圆环的宽度
            RectF oval = new RectF(fromX - outR, fromY - outR, fromX + outR, fromY + outR);
            canvas.drawArc(oval, 270, (float)raduios, false, mPaint);//画实时进度的圆环，oval :圆弧所在的椭圆对象， startAngle :圆弧的起始角度， sweepAngle :圆弧的角度， useCenter :是否显示半径连线(true表示显示圆弧与圆心的半径连线，false表示不显示)， paint :绘制圆弧的画板

            //画进度percent
            mPaint.setColor(textColor);//设置字体颜色
            mPaint.setTextSize(12 * density);
            mPaint.setStrokeWidth(1 * density);//设置字体的宽度
            mPaint.setStyle(Paint.Style.FILL);//设置实心
            // The percentage is truncated to an int, so progress 30 of maxProgress 50 gives 60%.
            String p = "" + (int)((float)progress / maxProgress * 100) + "%";
            if(raduios == 360){
                p = "Done";
            }
            float strWidth = getStrWidth(p);
            float strHeight = getStrHeight(p);
            // getTextBounds has measured with the 12 dp size just set, and putting the baseline
            // half the text height below the centre roughly centres the glyphs vertically.
            canvas.drawText(p, fromX - strWidth / 2, fromY + strHeight/2, mPaint);
        }else{
            //画文字
            mPaint.setColor(textColor1);//设置字体颜色
            mPaint.setTextSize(9 * density);
            mPaint.setStrokeWidth(1 * density);//设置字体的宽度
            mPaint.setStyle(Paint.Style.FILL);//设置实心
            String p = "";
            // Only an angle of exactly 0 gets the 未开始 label.
            if(raduios == 0){
                p = "未开始";
            }
            float strWidth = getStrWidth(p);
            float strHeight = getStrHeight(p);
            canvas.drawText(p, fromX - strWidth / 2, fromY + strHeight/2 - 4, mPaint);//文字居中显示，textY - textY / 2就可以使文字居中对齐了
        }
    }

    /**
     * 获取文本实际宽度
     *
     * @param text 文本数据
     * @return 文本实际宽度
     */
    private float getStrWidth(String text) {
        Rect r = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), r);
        return r.width();
    }

    /**
     * 获取文本实际高度
     *
     * @param text 文本数据
     * @return 文本实际高度
     */
    private float getStrHeight(String text) {
        Rect r = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }
    /**
     * 获取进度
     *
     * @return 当前进度
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 设置进度并刷新界面
     *
     * @param progress 进度，限制在0到100之间
     */
    public void setProgress(int progress) {
        // Clamped to 0..100, and also to maxProgress when it is positive, so the angle never
        // exceeds 360.
        if (progress > 100) {
            // The cap of 100 holds even when maxProgress is larger, so with maxProgress 200 the
            // arc stops at 180 degrees.
            progress = 100;
        }
        if (maxProgress > 0 && progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        // With maxProgress 0 the angle keeps its previous value and only progress changes;
        // progress 25 of 100 gives 25 / 100 * 360 = 90 degrees.
        if(maxProgress != 0){
            this.raduios = (float)progress / maxProgress * 360;//得到进度对应的角度
        }
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Only stores the value: the angle is recomputed from it on the next setProgress call, and no
     * redraw is requested here.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
