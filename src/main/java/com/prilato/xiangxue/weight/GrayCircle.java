/*
 * Draws a single filled, anti-aliased circle centred in the view, with a fixed fill color and a 15
 * dp radius that shrinks to fit the view's shorter side.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GrayCircle extends View {
    private int r = 30;
    private Paint mpaint;
    private int color = 0xffdfdfdf;
    private float density;
    private int fromX = 0;
    private int fromY = 0;

    public GrayCircle(Context context) {
        super(context);
        init(context);
    }

    public GrayCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        density = getResources().getDisplayMetrics().density;
        mpaint = new Paint();
        mpaint.setColor(color);
        mpaint.setAntiAlias(true);
        // Replaces the pixel default of 30 with 15 dp: at density 2.0 this gives 30 px, and at 3.0
        // it gives 45 px.
        r = (int) (density * 15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int currR;
        if (width > height)
            currR = height / 2;
        else
            currR = width / 2;
        // The radius is capped at half the shorter side, so a 100x40 view draws radius 20 even
        // when r is 45.
        int drawR = r > currR ? currR : r;
        fromX = width / 2;
        fromY = height / 2;
        canvas.drawCircle(fromX, fromY, drawR, mpaint);
    }
}
