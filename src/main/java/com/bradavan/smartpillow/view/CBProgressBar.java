/*
 * Draws a ring-shaped progress indicator with a round picture inside it. The setters only store
 * max, value or the picture and call invalidate. onDraw works out all geometry from the padded
 * view size on every frame, so the ring follows layout changes without extra hooks. Until
 * setImageCenter is called only the track and the arc are drawn.
 */
package com.bradavan.smartpillow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring: a grey track, an arc for value/max drawn clockwise from the top, and a
 * round image in the centre. The sleeping tab sets max to the track duration and value to the
 * play position (both milliseconds).
 */
public class CBProgressBar extends View {

    private int max = 100;
    private int value = 0;
    private float strokeWidth;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint imagePaint;
    private final RectF arcRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap centerBitmap;

    public CBProgressBar(Context context) {
        this(context, null);
    }

    public CBProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CBProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Four dp in pixels, so the ring keeps the same physical thickness on any screen; density
        // 3 gives 12 px.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x33FFFFFF);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps extend each arc end by half the stroke width past the sweep.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    /**
     * The drawable's bitmap is drawn as a circle filling the inside of the ring.
     */
    public void setImageCenter(BitmapDrawable drawable) {
        centerBitmap = drawable.getBitmap();
        // CLAMP would repeat the bitmap's edge pixels, but the scale chosen in onDraw makes the
        // bitmap cover the whole inner circle.
        imagePaint.setShader(new BitmapShader(centerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The stroke is centred on the path, so half of it is subtracted to keep it inside the
        // view: a 100 px square with a 12 px stroke gives radius 44.
        float radius = Math.min(w, h) / 2f - strokeWidth / 2f;
        if (radius <= 0) {
            return;
        }

        // Centre image, scaled to cover the inner circle and centred.
        if (centerBitmap != null && centerBitmap.getWidth() > 0 && centerBitmap.getHeight() > 0) {
            // The picture stops one stroke width inside the ring's centre line, which leaves a gap
            // of half a stroke before the track.
            float inner = radius - strokeWidth;
            if (inner > 0) {
                // The larger factor makes the bitmap cover the circle's square in both directions
                // and crops the longer side: a 200x100 bitmap with inner 50 gets max(0.5, 1.0) =
                // 1.0.
                float scale = Math.max(2 * inner / centerBitmap.getWidth(),
                        2 * inner / centerBitmap.getHeight());
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(cx - centerBitmap.getWidth() * scale / 2f,
                        cy - centerBitmap.getHeight() * scale / 2f);
                // This matrix maps bitmap pixels to view coordinates, so the circle drawn with
                // this paint shows the scaled, centred picture.
                imagePaint.getShader().setLocalMatrix(shaderMatrix);
                canvas.drawCircle(cx, cy, inner, imagePaint);
            }
        }

        canvas.drawCircle(cx, cy, radius, trackPaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Clamping makes a value past max draw a full ring and a negative value draw nothing; a
        // max of 0 or below also gives no arc and avoids dividing by zero. For example, 30000 of
        // 120000 gives 0.25, a 90° sweep.
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, (float) value / max)) : 0f;
        // Starting at -90 degrees puts the arc's start at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(arcRect, -90, 360 * fraction, false, progressPaint);
    }
}
