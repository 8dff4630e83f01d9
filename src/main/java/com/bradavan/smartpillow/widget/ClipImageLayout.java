/*
 * Layout for cropping a photo: a zoomable image view sits under a border overlay, and both fill
 * the layout. The constructor turns the fixed 183dp frame into pixel sizes and works out a
 * horizontal padding that centers the frame on the screen width. It then gives the same padding
 * and height to both children so the frame and the crop area match. The setters push new values to
 * both children and relayout, and clip lets the zoom view produce the cropped bitmap.
 */
package com.bradavan.smartpillow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout
{

    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;

    private static final int DEFAULT_BORDER_VIEW_WIDTH_DIP = 183;

    private static final int DEFAULT_BORDER_VIEW_HEIGHT_DIP = 183;

    private static final int DEFAULT_HORIZONTAL_PADDING_DIP = 10;
    /**
     * 图片水平边距
     */
    private int mHorizontalPadding;
    /**
     * 图片宽度
     */

    private int mBorderViewWidth;
    /**
     * 图片高度
     */
    private int mBorderViewHeight;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The zoom view is added first, so it is drawn beneath the border overlay.
        mZoomImageView = new ClipZoomImageView(context);
        mClipImageView = new ClipImageBorderView(context);

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mZoomImageView, lp);
        this.addView(mClipImageView, lp);
        // 计算padding的px
        mBorderViewHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BORDER_VIEW_HEIGHT_DIP,
                getResources().getDisplayMetrics());
        // borderViewWidth holds the 183dp frame width in px; the padding is half the space left
        // beside it. For example, on a 1080 px screen at density 3 the frame is 549 px and the
        // padding is (1080-549)/2 = 265.
        int borderViewWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BORDER_VIEW_WIDTH_DIP,
                getResources().getDisplayMetrics());
        mHorizontalPadding = (getResources().getDisplayMetrics().widthPixels - borderViewWidth) / 2;
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mZoomImageView.setBorderViewHeight(mBorderViewHeight);

        mClipImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setBorderViewHeight(mBorderViewHeight);

        // Derived back from the padding, so rounding can differ from the dp width: in the 1080 px
        // example, 1080 - 2*265 = 550, not 549.
        mBorderViewWidth = getResources().getDisplayMetrics().widthPixels - mHorizontalPadding * 2;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Updates both children so their geometry stays in step. mBorderViewWidth is not recomputed
     * here, so getBorderViewWidth still reports the width found in the constructor.
     */
    public void setHorizontalPadding(int mHorizontalPadding)
    {
        this.mHorizontalPadding = mHorizontalPadding;
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
        requestLayout();
    }

    public void setBorderViewHeight(int mBorderViewHeight)
    {
        this.mBorderViewHeight = mBorderViewHeight;
        mZoomImageView.setBorderViewHeight(mBorderViewHeight);
        mClipImageView.setBorderViewHeight(mBorderViewHeight);
        requestLayout();
    }


    public void setPicBitmap(Bitmap bmp)
    {
        mZoomImageView.setImageBitmap(bmp);
    }

    public int getBorderViewWidth() {
        return mBorderViewWidth;
    }

    public int getBorderViewHeight() {
        return mBorderViewHeight;
    }

    /**
     * Cropping is done by the zoom view, using the padding and border height it was given.
     */
    public Bitmap clip()
    {
        return mZoomImageView.clip();
    }

}
