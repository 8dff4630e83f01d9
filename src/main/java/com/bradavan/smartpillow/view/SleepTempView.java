/*
 * Draws a vertical temperature gauge from bitmaps and paints given in XML attributes: a
 * background, a top cap, a middle bar whose length follows a progress fraction, and a bottom cap
 * placed at the bar's end. A thin colored line on the right rises with the current temperature,
 * and a point image marks the line's top. The constructor reads the attributes once, onMeasure
 * fixes the size and the widths, and onDraw recomputes every rectangle from percent, cTemp,
 * startTemp and endTemp. The setters change that state and request a redraw.
 */
package com.bradavan.smartpillow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.utils.MyUtils;

public class SleepTempView extends View {

	private float density;
	private int margin;
	private Paint mPaint;
	private int endTemp;                   //线上上限温度值
	private int startTemp;                 //线上下限温度值
	private Bitmap backgroundBtm;          //背景图片
	

	private int centerheight;              //中间矩形的高度
	private int cTemp;                     //当前的温度值
	private Bitmap upBtm, downBtm, centerBtm,ponitBtm;
	private float percent;     //当前进度的比例
	private int btmwidth;     										  //图片绘制的宽度
	private Rect bgRect, upRect, downRect, centerRect, pointRect; //背景图片，顶部，底部，中间矩形Rect，底部小圆点
	/**
	 * Field initializers run before the constructor body, so getContext() is already set here and
	 * the metrics are ready when density is read.
	 */
	private final DisplayMetrics dispaly = getContext().getResources().getDisplayMetrics();
	private final int height = MyUtils.getScreenHeight(getContext());
	private int tempColor;


	public SleepTempView(Context context) {
		this(context, null);
	}

	public SleepTempView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	

	public SleepTempView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.sleeptempview);

		density = dispaly.density;
		margin = (int) (8 * density);

		// Only attributes present in the XML are visited, so any image attribute left out keeps
		// its bitmap null.
		int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			switch (attr) {

			case R.styleable.sleeptempview_tempUpSrc:
				// Each image attribute must resolve to a BitmapDrawable, or this cast throws.
				BitmapDrawable updrawable = (BitmapDrawable) a.getDrawable(attr);
				upBtm = updrawable.getBitmap();
				break;

			case R.styleable.sleeptempview_tempDownSrc:
				BitmapDrawable downdrawable = (BitmapDrawable) a.getDrawable(attr);
				downBtm = downdrawable.getBitmap();
				break;

			case R.styleable.sleeptempview_tempCenterSrc:
				BitmapDrawable centerdrawable = (BitmapDrawable) a.getDrawable(attr);
				centerBtm = centerdrawable.getBitmap();
				break;

			case R.styleable.sleeptempview_tempBackgroundSrc:
				BitmapDrawable bgdrawable = (BitmapDrawable) a.getDrawable(attr);
				backgroundBtm = bgdrawable.getBitmap();
				break;
			case R.styleable.sleeptempview_tempPointSrc:
				BitmapDrawable pointdrawable = (BitmapDrawable) a.getDrawable(attr);
				ponitBtm = pointdrawable.getBitmap();
				break;
			case R.styleable.sleeptempview_tempColor:
				// The fallback color applies only when a present attribute cannot be read as a
				// color; if the attribute is absent, tempColor stays 0 and the line is drawn fully
				// transparent.
				tempColor = a.getColor(attr, getResources().getColor(R.color.outter_layer3));
				break;
			default:
				break;
			}
		}
		// Recycled only after every attribute has been read, because the TypedArray cannot be used
		// afterwards.
		a.recycle();
		mPaint = new Paint();
		mPaint.setColor(tempColor);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);

		bgRect = new Rect();
		upRect = new Rect();
		downRect = new Rect();
		centerRect = new Rect();
		pointRect = new Rect();
		// The default temperature range is 5 to 45, with the current value 0 and an empty bar.
		endTemp = 45;
		startTemp = 5;
		cTemp = 0;
		percent = 0.0f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The extra width leaves room on the right for the line and the 8dp point beside the
		// bitmaps.
		int width = backgroundBtm.getWidth() + margin + (int)(8*density);
		// The height is 19% of the screen height, whatever the measure specs allow; on a 1920 px
		// screen that gives 364 px.
		int height = (int) (dispaly.heightPixels * 0.19f);
		// btmwidth ends up as the widest of the background, top, bottom and center bitmaps, so
		// every part is stretched to one common width.
		btmwidth = backgroundBtm.getWidth() <= upBtm.getWidth() ? upBtm.getWidth() : backgroundBtm.getWidth();
		btmwidth = btmwidth <= downBtm.getWidth() ? downBtm.getWidth() : btmwidth;
		btmwidth = btmwidth <= centerBtm.getWidth() ? centerBtm.getWidth() : btmwidth;
		                           
		bgRect.set(0, 0, btmwidth, height); 
		upRect.set(0, 0, btmwidth, upBtm.getHeight());
		setMeasuredDimension(width, height);
		
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw background
		canvas.drawBitmap(backgroundBtm, null, bgRect, null);
		// draw sleep state bitmap at background's top
		canvas.drawBitmap(upBtm, null, upRect, null);
		
		
		float viewHeight = getMeasuredHeight();
		// The bar may use the view height minus room for two caps. With a height of 364 and a top
		// cap of 40, that is 284; at percent 0.5 the bar spans 40 to 182 and the bottom cap starts
		// at 182.
		centerheight =getMeasuredHeight()-2*upBtm.getHeight();
		centerRect.set(0, upBtm.getHeight(), btmwidth, (int)(upBtm.getHeight()+centerheight*percent));
		canvas.drawBitmap(centerBtm,null, centerRect,null);
		// Maps the temperature linearly onto the height. With a range of 5 to 45, a height of 364
		// and cTemp 25: 364 - 20*364/40 = 182.
		float top = viewHeight
				- ((cTemp - startTemp) * viewHeight / (endTemp - startTemp));
		// Keeps top at least 8dp from the view's top, so the 8dp point drawn above it stays inside
		// the view.
		top = Math.max(top, 8 * density);
		
		
		downRect.set(0, centerRect.bottom, btmwidth, centerRect.bottom+downBtm.getHeight());
		canvas.drawBitmap(downBtm,null, downRect,null);
		// The line is 4dp wide, placed 2 to 6 dp left of the right edge, and runs from just above
		// top down to the view's bottom.
		canvas.drawRect(getMeasuredWidth() - 6 * density,
					top - density, getMeasuredWidth() - 2 * density,
					getMeasuredHeight(), mPaint);
		// draw point at end of line
		pointRect.set(getMeasuredWidth() - (int)(8 * density), (int)(top - 8*density), getMeasuredWidth(),(int) top);
		canvas.drawBitmap(ponitBtm,null,pointRect,null);
	}

	/**
	 * set sleepView current percent
	 * 
	 * @param percent
	 *            , clamped to the range 0 to 1
	 */
	public void setpercent(float percent) {
		// The value is clamped, and a redraw is requested only when it actually changes.
		float p = Math.max(0.0f, Math.min(1.0f, percent));
		if (this.percent != p) {
			this.percent = p;
			invalidateView();
		}
	}

	/**
	 * 设置当前温度位置, range between startTemp and endTemp
	 */
	public void setCurrentTemp(int temp) {
		this.cTemp = temp;
		invalidateView();
	}

	/**
	 * 设置线的上下限温度值
	 */
	public void setTempStartAndEnd(int start, int end) {
		// No redraw is requested here; the new range takes effect at the next draw.
		this.startTemp = start;
		this.endTemp = end;
	}
	
	private void invalidateView() {  
		// invalidate() is used on the main thread and postInvalidate() from any other thread, so
		// the setters can be called from background threads.
		if(Looper.getMainLooper() == Looper.myLooper()) {  
			invalidate();  
		} else {  
			postInvalidate();  
		}  
	}  

}
