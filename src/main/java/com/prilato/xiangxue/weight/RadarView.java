package com.prilato.xiangxue.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达图: one axis per dimension, starting straight up and going clockwise. setTitles names the
 * axes and setData gives their values, both in the same order. The web has five rings; the outer
 * ring is the scale (5, 10 or 100 points, the smallest that holds the largest value, or that
 * value itself when it is larger).
 */
public class RadarView extends View {
    private static final int RING_COUNT = 5;
    private String[] titles = new String[0];
    private double[] data = new double[0];
    private double maxValue = 5;

    private Paint webPaint;
    private Paint valuePaint;
    private Paint textPaint;
    private float density;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setStrokeWidth(density);
        webPaint.setColor(0xffcccccc);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(0xffe8413a);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xff333333);
        textPaint.setTextSize(12 * density);
    }

    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
        invalidate();
    }

    public void setData(double[] data) {
        this.data = data == null ? new double[0] : data;
        double max = 0;
        for (double value : this.data) {
            max = Math.max(max, value);
        }
        maxValue = max;
        for (double scale : new double[]{5, 10, 100}) {
            if (max <= scale) {
                maxValue = scale;
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = Math.max(titles.length, data.length);
        if (count < 3) {
            // Fewer than three axes make no polygon; a line or a point would tell nothing.
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Room is left around the web for the axis titles.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 36 * density;
        if (radius <= 0) {
            return;
        }
        double angle = 2 * Math.PI / count;

        //网格与轴线
        Path path = new Path();
        for (int ring = 1; ring <= RING_COUNT; ring++) {
            float r = radius * ring / RING_COUNT;
            path.reset();
            for (int i = 0; i < count; i++) {
                float x = cx + (float) (r * Math.sin(angle * i));
                float y = cy - (float) (r * Math.cos(angle * i));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.sin(angle * i)),
                    cy - (float) (radius * Math.cos(angle * i)), webPaint);
        }

        //数据区域
        path.reset();
        for (int i = 0; i < count; i++) {
            double value = i < data.length ? Math.max(0, data[i]) : 0;
            float r = (float) (radius * value / maxValue);
            float x = cx + (float) (r * Math.sin(angle * i));
            float y = cy - (float) (r * Math.cos(angle * i));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            canvas.drawCircle(x, y, 2.5f * density, valuePaint);
        }
        path.close();
        valuePaint.setAlpha(96);
        canvas.drawPath(path, valuePaint);
        valuePaint.setAlpha(255);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(1.5f * density);
        canvas.drawPath(path, valuePaint);
        valuePaint.setStyle(Paint.Style.FILL);

        //标题，在轴的外端
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i] == null ? "" : titles[i];
            double sin = Math.sin(angle * i);
            double cos = Math.cos(angle * i);
            float x = cx + (float) ((radius + 8 * density) * sin);
            float y = cy - (float) ((radius + 8 * density) * cos);
            // Titles on the right start at the axis end, those on the left end there, and those
            // on the vertical axis are centred on it.
            if (sin > 0.01) {
                textPaint.setTextAlign(Paint.Align.LEFT);
            } else if (sin < -0.01) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
            }
            float baseline;
            if (cos > 0.01) {
                baseline = y - fm.descent;
            } else if (cos < -0.01) {
                baseline = y - fm.ascent;
            } else {
                baseline = y - (fm.ascent + fm.descent) / 2;
            }
            canvas.drawText(title, x, baseline, textPaint);
        }
    }
}
