package com.prilato.xiangxue.weight.bubble;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 聊天气泡: a rounded rectangle with a small arrow on its left side, near the top, pointing left.
 * The bubble views draw it as their background, or clip their content to its outline.
 */
class BubbleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;
    //箭头的宽、高与距顶部的距离
    private final float arrowWidth;
    private final float arrowHeight;
    private final float arrowTop;

    BubbleDrawable(float density, int color) {
        radius = 6 * density;
        arrowWidth = 6 * density;
        arrowHeight = 10 * density;
        arrowTop = 12 * density;
        paint.setColor(color);
    }

    /**
     * The room the arrow takes at the left, which the views add to their left padding.
     */
    int getArrowWidth() {
        return (int) Math.ceil(arrowWidth);
    }

    /**
     * The bubble's outline inside the given bounds.
     */
    Path getPath(Rect bounds) {
        path.reset();
        path.addRoundRect(new RectF(bounds.left + arrowWidth, bounds.top, bounds.right, bounds.bottom),
                radius, radius, Path.Direction.CW);
        // A bubble lower than the arrow's place gets the arrow at its middle.
        float top = Math.min(bounds.top + arrowTop, bounds.exactCenterY() - arrowHeight / 2);
        path.moveTo(bounds.left + arrowWidth, top);
        path.lineTo(bounds.left, top + arrowHeight / 2);
        path.lineTo(bounds.left + arrowWidth, top + arrowHeight);
        path.close();
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(getPath(getBounds()), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
