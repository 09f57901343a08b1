package com.prilato.xiangxue.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page indicator under a banner: one dot per page, the dot of the current page in red and the
 * others in light gray. An index outside 0 to count - 1 lights no dot.
 */
public class ChoseView extends View {
    private int count;
    private int index;
    private Paint paint;
    private int selectColor = 0xffe8413a;
    private int normalColor = 0xccdfdfdf;
    //圆点半径与间距
    private float radius;
    private float space;

    public ChoseView(Context context) {
        super(context);
        init();
    }

    public ChoseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        space = 6 * density;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 2 * radius + Math.max(count - 1, 0) * space)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row of dots is centred in the view.
        float rowWidth = count * 2 * radius + Math.max(count - 1, 0) * space;
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == index ? selectColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + space;
        }
    }
}
