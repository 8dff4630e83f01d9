/*
 * Stand-in: a small working replacement of the MagicProgressWidget library's API
 * (com.liulishuo.magicprogresswidget) as this app calls it; no registry serves that library.
 * A horizontal bar filled from the left by the percent (0..1; drawn clamped, kept as given).
 */
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPercent;

    public MagicProgressBar(Context context) {
        this(context, null);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mRect.right = getWidth() * Math.max(0f, Math.min(1f, mPercent));
        mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
