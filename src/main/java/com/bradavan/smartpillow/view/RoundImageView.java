/*
 * ImageView that can draw its bitmap with rounded corners, in greyscale, or both. With rounding
 * off, a bitmap is drawn in grey over the whole view if greyscale is on; otherwise ImageView draws
 * as usual. With rounding on, BitmapDrawable content is passed through
 * BitmapUtil.getRoundedCornerBitmap and stretched to the view bounds. Other drawables are drawn as
 * usual and nine-patches are not drawn. Nothing is drawn in the layout editor.
 */
package com.bradavan.smartpillow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bradavan.smartpillow.utils.BitmapUtil;
import com.bradavan.smartpillow.utils.TypedValueUtils;

/**
 * 支持显示圆角图片
 */
public class RoundImageView extends ImageView {
	/**
	 * 是否需要圆角化，默认为true
	 */
	private boolean isNeedRound = true;

	private static final int ROUNDPX_DEFAULT_DIP = 10;
	/**
	 * 圆角弧度默认为10
	 */
	private int roundPx = 0;

	private Paint paint = null;

	/**
	 * 是否需要黑白化，默认为false
	 */
	private boolean needBlackWhiteAlpha = false;

	/**
	 * 黑白化画笔
	 */
	private Paint blackWhitePaint;

	/**
	 * 是否绘制边框
	 */
	private boolean hasFrame = true;

	private int padding;

	private Rect bgRect;

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init() {
		// Radius starts at 10 dp converted to pixels. A rounded draw replaces it, so this value
		// only stands until the first rounded frame.
		roundPx = TypedValueUtils.dipToPixel(getContext(), ROUNDPX_DEFAULT_DIP);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		blackWhitePaint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps every colour to its grey level, which gives blackWhitePaint its
		// greyscale output.
		cm.setSaturation(0);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		blackWhitePaint.setColorFilter(cf);
		blackWhitePaint.setAntiAlias(true);

		padding = TypedValueUtils.dipToPixel(getContext(), 4);
		bgRect = new Rect();
	}

	/**
	 * 设置是否需要圆角化
	 *
	 * @param isNeedRound
	 */
	protected void setNeedRound(boolean isNeedRound) {
		this.isNeedRound = isNeedRound;
	}

	/**
	 * 设置圆角半径
	 * @param roundPx
	 */
	public void setRoundPx(int roundPx) {
		this.roundPx = roundPx;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			if (!isNeedRound) {
				if (needBlackWhiteAlpha && getDrawable() instanceof BitmapDrawable) {
					Drawable drawable = getDrawable();
					if (drawable != null) {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if (bitmap != null) {
							// The whole bitmap is stretched into the whole view, so the scale type
							// and padding are not applied on this path.
							Rect src = new Rect(0, 0, bitmap.getWidth(),
									bitmap.getHeight());
							Rect dst = new Rect(0, 0, getWidth(), getHeight());
							canvas.drawBitmap(bitmap, src, dst, blackWhitePaint);
						}
					}
				} else {
					super.onDraw(canvas);
				}

			} else {
				Drawable drawable = getDrawable();
				if (drawable != null && getWidth() != 0 && getHeight() != 0) {
					if (drawable.getClass() == NinePatchDrawable.class) {
						return;
					}
					// Other drawables than bitmaps (vector, shape, colour) are drawn as they are.
					if (!(drawable instanceof BitmapDrawable)) {
						super.onDraw(canvas);
						return;
					}
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null) {
						// The radius is reset on every rounded draw to half the bitmap width,
						// replacing any value from setRoundPx. For example, a 200 px wide bitmap
						// gets radius 100.
						roundPx = bitmap.getWidth() / 2;
						bitmap = BitmapUtil.getRoundedCornerBitmap(getWidth(), getHeight(), bitmap, roundPx);

						// The rounded bitmap is also stretched edge to edge over the view,
						// bypassing the scale type.
						Rect src = new Rect(0, 0, bitmap.getWidth(),
								bitmap.getHeight());
						Rect dst = new Rect(0, 0, getWidth(), getHeight());
						if (needBlackWhiteAlpha) {
							canvas.drawBitmap(bitmap, src, dst, blackWhitePaint);
						} else {
							canvas.drawBitmap(bitmap, src, dst, paint);
						}
					}
				}
			}
		}
	}

	/**
	 * 设置是否需要黑白化
	 * @param needBlackWhiteAlpha
	 */
	public void setNeedBlackWhiteAlpha(boolean needBlackWhiteAlpha) {
		this.needBlackWhiteAlpha = needBlackWhiteAlpha;
		// postInvalidate asks for a redraw, and unlike invalidate it may be called from a thread
		// other than the UI thread.
		postInvalidate();
	}

	/**
	 * 是否绘制边框 
	 * @param has
	 */
	public void sethasFrame(boolean has) {
		this.hasFrame = has;
		postInvalidate();
	}
}
