package com.bradavan.smartpillow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image under the crop frame of ClipImageLayout. The image starts scaled to cover the frame and
 * centred; pinch zooms it (down to that covering scale, up to four times it) and one or more
 * fingers drag it, always keeping the frame covered. The frame is the full width minus the
 * horizontal padding on each side, mBorderViewHeight high, centred vertically.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_SCALE_TIMES = 4.0f;

    private final Matrix mScaleMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final ScaleGestureDetector mScaleGestureDetector;
    private float mMinScale = 1.0f;
    private float mMaxScale = MAX_SCALE_TIMES;

    private int mHorizontalPadding;
    private int mBorderViewHeight;

    private int mLastPointerCount;
    private float mLastX;
    private float mLastY;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int mHorizontalPadding) {
        this.mHorizontalPadding = mHorizontalPadding;
    }

    public void setBorderViewHeight(int mBorderViewHeight) {
        this.mBorderViewHeight = mBorderViewHeight;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Space above (and below) the frame.
     */
    private int getVerticalPadding() {
        return (getHeight() - mBorderViewHeight) / 2;
    }

    /**
     * Scales the image so it just covers the frame and centres it in the view. Waits until both a
     * size and an image are there.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (d == null || width == 0 || height == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        float frameWidth = width - 2 * mHorizontalPadding;
        float scale = Math.max(frameWidth / dw, (float) mBorderViewHeight / dh);
        mMinScale = scale;
        mMaxScale = scale * MAX_SCALE_TIMES;

        mScaleMatrix.reset();
        mScaleMatrix.postTranslate((width - dw) / 2f, (height - dh) / 2f);
        mScaleMatrix.postScale(scale, scale, width / 2f, height / 2f);
        setImageMatrix(mScaleMatrix);
    }

    private float getScale() {
        mScaleMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * Bounds of the drawn image in view coordinates.
     */
    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mScaleMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Moves the image back so that no edge of it lies inside the frame.
     */
    private void checkBorder() {
        RectF rect = getMatrixRectF();
        float frameLeft = mHorizontalPadding;
        float frameRight = getWidth() - mHorizontalPadding;
        float frameTop = getVerticalPadding();
        float frameBottom = frameTop + mBorderViewHeight;
        float dx = 0;
        float dy = 0;
        if (rect.left > frameLeft) {
            dx = frameLeft - rect.left;
        } else if (rect.right < frameRight) {
            dx = frameRight - rect.right;
        }
        if (rect.top > frameTop) {
            dy = frameTop - rect.top;
        } else if (rect.bottom < frameBottom) {
            dy = frameBottom - rect.bottom;
        }
        mScaleMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        // Keep the resulting scale between mMinScale and mMaxScale.
        if (scale * scaleFactor < mMinScale) {
            scaleFactor = mMinScale / scale;
        } else if (scale * scaleFactor > mMaxScale) {
            scaleFactor = mMaxScale / scale;
        }
        mScaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        checkBorder();
        setImageMatrix(mScaleMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);

        // Drag by the centre of all fingers; a change in finger count restarts the drag there so
        // the image does not jump.
        float x = 0;
        float y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        if (pointerCount != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
        }
        mLastPointerCount = pointerCount;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    mScaleMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBorder();
                    setImageMatrix(mScaleMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Draws the view as shown into a bitmap and returns the part inside the crop frame.
     */
    public Bitmap clip() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return Bitmap.createBitmap(bitmap, mHorizontalPadding, getVerticalPadding(),
                getWidth() - 2 * mHorizontalPadding, mBorderViewHeight);
    }
}
