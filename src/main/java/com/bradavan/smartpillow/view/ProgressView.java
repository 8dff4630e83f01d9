/*
 * Draws everything inside the padding in three layers: the full grey track, then the blue fill
 * over its left part, then the percentage text centred on both axes. setProgress only stores the
 * value and requests a redraw, and onDraw clamps it when drawing.
 */
package com.bradavan.smartpillow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar for the APK download: a rounded track, a fill for progress out of 100
 * and the percentage written in the middle.
 */
public class ProgressView extends View {

    /**
     * Divisor for the fill width and upper bound of the clamp.
     */
    private static final int MAX = 100;
    private int progress = 0;
    private Paint trackPaint;
    private Paint fillPaint;
    private Paint textPaint;
    /**
     * One rectangle is reused for the track and then the fill, so onDraw allocates nothing.
     */
    private final RectF rect = new RectF();

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Density turns the 12 dp text size into pixels: at density 2.0 the text is 24 px.
        float density = getResources().getDisplayMetrics().density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.LTGRAY);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFF3F9FE0);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress percent downloaded, 0 to 100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A radius of half the height rounds the ends fully: a 20 px tall bar gets radius 10.
        float corner = (bottom - top) / 2f;

        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, corner, corner, trackPaint);

        // The stored value is not limited, so it is clamped here: 150 draws as 100 and -5 as 0,
        // and the text shows the clamped number.
        int shown = Math.max(0, Math.min(MAX, progress));
        // (right - left) is a float, so the division is in floats: a 200 px track at 37 gives a 74
        // px fill.
        rect.set(left, top, left + (right - left) * shown / MAX, bottom);
        canvas.drawRoundRect(rect, corner, corner, fillPaint);

        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline below the centre. With ascent -22 and descent 6 the baseline sits 8 px below
        // the middle.
        float textY = (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(shown + "%", (left + right) / 2f, textY, textPaint);
    }
}
