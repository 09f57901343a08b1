/*
 * Draws a step marker: a filled circle with a status bitmap near its top, a thin horizontal bar
 * below the bitmap, and an index label under the bar. All sizes are in dp, scaled by screen
 * density in init. setStatus and setIndex store new values and call invalidate so onDraw repaints.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.LearnActivity;

public class LearnCheckView extends View {
    private int r = 71;
    private int bgColor = 0xffe2041d;
    private int textColor = 0xffffffff;
    private int textSize = 60;
    private Paint mPaint;
    private int fromX = 0;
    private int fromY = 0;
    private float density;
    private int rectwidth = 0;
    private String index = "01";
    private LearnActivity.Status status = LearnActivity.Status.finish;

    public LearnCheckView(Context context, AttributeSet attrs, LearnActivity.Status status, int index) {
        super(context, attrs);
        init(context, status, index);
    }

    public LearnCheckView(Context context, LearnActivity.Status status, int index) {
        super(context);
        init(context, status, index);
    }

    private void init(Context context, LearnActivity.Status status, int index) {
        density = getResources().getDisplayMetrics().density;
        // At density 2.0 the radius is 71 px, the bar width 83 px and the text size 60 px, which
        // match the pixel defaults above.
        r = (int) (density * 35.5);
        rectwidth = (int) (density * 41.5);
        textSize = (int) (density * 30);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.status = status;
        // Indexes 0 to 9 are zero-padded, so 3 becomes "03"; 12 stays "12", and negatives such as
        // -1 are not padded.
        if (index >= 0 && index < 10)
            this.index = "0" + index;
        else
            this.index = index + "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int currR;
        if (width >= height)
            currR = height / 2;
        else
            currR = width / 2;
        // The 35.5 dp radius is capped at half the shorter side so the circle fits.
        int drawR = currR > r ? r : currR;
        fromX = width / 2;
        fromY = height / 2;
        mPaint.setColor(bgColor);
        canvas.drawCircle(fromX, fromY, drawR, mPaint);
        Bitmap bitmap = null;
        // The bitmap is decoded from resources on every draw according to status, and the bar and
        // text positions below are measured from its height.
        switch (status) {
            case finish:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.key_white);
                break;
            case unlock:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unlock_white);
                break;
            case notUnlock:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_white);
                break;
        }
        // Centres the bitmap horizontally, with its top 8.5 dp below the circle's top edge.
        canvas.drawBitmap(bitmap, fromX - bitmap.getWidth() / 2, (float) (fromY - drawR) + (float) (density * 8.5), mPaint);
        //绘制矩形
        int rectTop = (int) (fromY - drawR + density * 16 + bitmap.getHeight());
        int rectBottom = (int) (rectTop + 1 * density);
        mPaint.setColor(textColor);
        canvas.drawRect(fromX - rectwidth / 2, rectTop, fromX + rectwidth / 2, rectBottom, mPaint);
        mPaint.setTextSize(textSize);
        float strWidth = getStrWidth(index);
        // Places the baseline 7.5 dp below the bar plus the measured text height, so the glyph
        // tops sit about 7.5 dp under the bar; horizontal centring uses the measured width.
        canvas.drawText(index, fromX - strWidth / 2, (float) (rectBottom + density * 7.5) + getStrHeight(index), mPaint);
    }

    /**
     * Measures the tight bounds of str with the current paint, so the text size must be set first,
     * as onDraw does.
     */
    public float getStrWidth(String str) {
        Rect rect = new Rect();
        mPaint.getTextBounds(str, 0, str.length(), rect);
        return rect.width();
    }

    public float getStrHeight(String str) {
        Rect rect = new Rect();
        mPaint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }


    public LearnActivity.Status getStatus() {
        return status;
    }

    public void setStatus(LearnActivity.Status status) {
        this.status = status;
        invalidate();
    }

    public String getIndex() {
        return index;
    }

    /**
     * Unlike the constructor, this stores the string as given, with no zero padding.
     */
    public void setIndex(String index) {
        this.index = index;
        invalidate();
    }
}
