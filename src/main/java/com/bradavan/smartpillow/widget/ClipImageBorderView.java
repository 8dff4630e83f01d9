package com.bradavan.smartpillow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Overlay of ClipImageLayout: dims everything outside the crop frame and draws the frame as a
 * white rectangle. The frame is the full width minus the horizontal padding on each side,
 * mBorderViewHeight high, centred vertically, the same region ClipZoomImageView.clip() returns.
 */
public class ClipImageBorderView extends View {

    private int mHorizontalPadding;
    private int mBorderViewHeight;
    private final int mBorderWidth;
    private final Paint mPaint;

    public ClipImageBorderView(Context context) {
        super(context);
        mBorderWidth = (int) Math.max(1, getResources().getDisplayMetrics().density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setHorizontalPadding(int mHorizontalPadding) {
        this.mHorizontalPadding = mHorizontalPadding;
        invalidate();
    }

    public void setBorderViewHeight(int mBorderViewHeight) {
        this.mBorderViewHeight = mBorderViewHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int top = (height - mBorderViewHeight) / 2;
        int bottom = top + mBorderViewHeight;
        int left = mHorizontalPadding;
        int right = width - mHorizontalPadding;

        // The four dimmed bands around the frame: above, below, left and right.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, bottom, width, height, mPaint);
        canvas.drawRect(0, top, left, bottom, mPaint);
        canvas.drawRect(right, top, width, bottom, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(mBorderWidth);
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}
