package com.prilato.xiangxue.weight.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture message: the image is drawn inside a chat bubble's outline, arrow included (see
 * BubbleDrawable), over the bubble's colour while it loads.
 */
public class BubbleImageView extends ImageView {
    private BubbleDrawable bubble;
    private final Rect bounds = new Rect();

    public BubbleImageView(Context context) {
        super(context);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bubble = new BubbleDrawable(getResources().getDisplayMetrics().density, 0xffdff3d3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        bubble.setBounds(bounds);
        int save = canvas.save();
        canvas.clipPath(bubble.getPath(bounds));
        bubble.draw(canvas);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
