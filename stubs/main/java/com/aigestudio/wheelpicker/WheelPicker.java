/*
 * Stand-in: a small working replacement of the WheelPicker library's API (com.aigestudio.wheelpicker)
 * as this app calls it; no registry serves that library. A vertical list of strings with the
 * selected one in the middle, moved by dragging; on release it settles on the nearest item.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    /** Items shown at once, the selected one in the middle. */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private List<?> mData = new ArrayList<>();
    private int mSelected;
    /** How far the list is dragged from the selected item, in pixels (down is positive). */
    private float mOffset;
    private float mLastY;
    private OnWheelChangeListener mListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (mPaint.getTextSize() * 2);
    }

    public void setData(List<?> data) {
        mData = data;
        mSelected = Math.max(0, Math.min(mSelected, data.size() - 1));
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    /** Moves the selection without telling the listener. */
    public void setSelectedItemPosition(int position) {
        mSelected = Math.max(0, Math.min(position, mData.size() - 1));
        mOffset = 0;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return mSelected;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : mData) {
            textWidth = Math.max(textWidth, mPaint.measureText(String.valueOf(item)));
        }
        setMeasuredDimension(
                resolveSize((int) textWidth + getPaddingLeft() + getPaddingRight() + mItemHeight, widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int current = nearestPosition();
        float baseline = centerY - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < mData.size(); i++) {
            float dy = (i - mSelected) * mItemHeight + mOffset;
            if (Math.abs(dy) > centerY + mItemHeight) {
                continue;
            }
            mPaint.setColor(i == current ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(mData.get(i)), centerX, baseline + dy, mPaint);
        }
        // Lines above and below the selected item.
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onWheelScrollStateChanged(STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag stops at the first and the last item.
                mOffset = Math.max((mSelected - (mData.size() - 1)) * mItemHeight,
                        Math.min(mSelected * mItemHeight, mOffset + event.getY() - mLastY));
                mLastY = event.getY();
                if (mListener != null) {
                    mListener.onWheelScrolled((int) mOffset);
                }
                invalidate();
                return true;
            // Release snaps straight to the nearest item. The library's picker can also fling, and
            // then reports a third, scrolling state, which this stub never sends.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int position = nearestPosition();
                boolean changed = position != mSelected;
                mSelected = position;
                mOffset = 0;
                invalidate();
                if (mListener != null) {
                    mListener.onWheelScrollStateChanged(STATE_IDLE);
                    if (changed) {
                        mListener.onWheelSelected(position);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The item nearest the middle for the current drag. */
    private int nearestPosition() {
        return Math.max(0, Math.min(mData.size() - 1, mSelected - Math.round(mOffset / mItemHeight)));
    }
}
