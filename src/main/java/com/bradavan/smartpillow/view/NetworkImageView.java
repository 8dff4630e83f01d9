package com.bradavan.smartpillow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.bradavan.smartpillow.cache.BitmapCache;
import com.bradavan.smartpillow.utils.BitmapUtil;
import com.bradavan.smartpillow.utils.FileUtil;
import com.bradavan.smartpillow.utils.MD5Utils;
import com.bradavan.smartpillow.utils.StringUtils;

import java.io.File;

/**
 * 异步进行网络加载以及 缓存加载 
 *
 */
public class NetworkImageView extends RoundImageView {

	/** 
	 * The URL of the network image to load
	 */
	private String mUrl;

	/**
	 * Resource ID of the image to be used as a placeholder until the network image is loaded.
	 */
	private int mDefaultImageId;

	/**
	 * Bitmap to be used as a placeholder until the network image is loaded.
	 */
	private Bitmap mDefaultBitmap;
	private int mErrorImageId;
	private Bitmap mErrorBitmap;

	/** 
	 * Local copy of the ImageLoader.
	 */
	private ImageLoader mImageLoader;

	/**
	 * Current ImageContainer. (either in-flight or finished)
	 */
	private ImageContainer mImageContainer;

	private static final String TAG = NetworkImageView.class.getSimpleName();



	/**
	 * Once a local image is set, onLayout stops loading the URL. Only setImageUrl clears this
	 * again.
	 */
	private boolean mLocalUse = false;
	

	private Context mContext;

	private boolean mLoadSuccessfully = false;

	/**
	 * 断线重连相关操作
	 */
	private static final int RETRY_INTERVAL = 1000 * 10;
	/**
	 * A failed URL is retried at most once. The flag is reset only when a different URL is
	 * requested.
	 */
	private boolean hasRetried = false;

	/**
	 * This path is resolved through FileUtil.createFileDir on every disk read and write, so change
	 * it before loading starts.
	 */
	private String mImageSaveDirPath = "/Shwite/images";

	private static final int WHAT_SET_BITMAP = 0x100;
	private static final int WHAT_REQUEST_BITMAP = 0x101;

	/**
	 * Disk reads and writes run on this one background thread, shared by every view.
	 */
	private static final HandlerThread WORKER_THREAD = new HandlerThread(TAG);
	static {
		WORKER_THREAD.start();
	}
	private Handler mBackgroundWorkerHandler = new Handler(WORKER_THREAD.getLooper());

	public void setImageSaveDirPath(String imageSaveDirPath) {
		this.mImageSaveDirPath = imageSaveDirPath;
	}

	public static final int NEED_ROUND_ALL_YES = 0;
	public static final int NEED_ROUND_ALL_NO = 1;
	/**
	 * In this mode only real loaded bitmaps are rounded. Placeholder and error images are shown
	 * unrounded.
	 */
	public static final int NEED_ROUND_ONLY_NOT_NULL = 2;

	private int mNeedRound = NEED_ROUND_ALL_YES;

	/**
	 * Each message carries the URL it was made for. It is dropped if the view has since been given
	 * another URL, so a stale result never replaces the current one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_SET_BITMAP) {
				BitmapHolder holder = (BitmapHolder) msg.obj;
				if (mUrl != null && holder.url.equals(mUrl)) {
					if (mNeedRound == NEED_ROUND_ONLY_NOT_NULL) {
						setNeedRound(true);
					}
					setImageBitmap(holder.bitmap);
					mLoadSuccessfully = true;
					// 保存到cache
					String filename = holder.url;
					filename = MD5Utils.stringToMD5(filename.trim());
					// Keyed by the MD5 of the trimmed URL, the same key loadImageIfNecessary looks
					// up, so the next lookup finds it in memory.
					BitmapCache.getInstace().putBitmap(filename, holder.bitmap);
				}

			} else if (msg.what == WHAT_REQUEST_BITMAP) {
				BitmapHolder holder = (BitmapHolder) msg.obj;
				if (mUrl != null && holder.url.equals(mUrl)) {
					loadNetwordImage(holder.url);
				}

			}
		}
	};

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public NetworkImageView(Context context) {
		this(context, null);
		this.mContext = context;
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mContext = context;
	}


	/**
	 * Sets URL of the image that should be loaded into this view. Note that calling this will
	 * immediately either set the cached image (if available) or the default image specified by
	 * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
	 *
	 * @param url The URL that should be loaded into this ImageView.
	 * @param imageLoader ImageLoader that will be used to make the request.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mUrl = url;
		mImageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		mLocalUse = false;
		mLoadSuccessfully = false;
		// Clearing mLocalUse first lets this URL replace any local image set earlier.
		loadImageIfNecessary(false);
	}

	/**
	 * Sets the default image resource ID to be used for this view until the attempt to load it
	 * completes.
	 */
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	/**
	 * Sets the default bitmap to be used for this view until the attempt to load it
	 * completes.
	 */
	public void setDefaultBitmap(Bitmap defaultBitmap) {
		mDefaultBitmap = defaultBitmap;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event that the image
	 * requested fails to load.
	 */
	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	/**
	 * Sets the error bitmap to be used for this view in the event that the image
	 * requested fails to load.
	 */
	public void setErrorBitmap(Bitmap errorBitmap) {
		mErrorBitmap = errorBitmap;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
	 */
	 void loadImageIfNecessary(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT);
			wrapHeight = (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
		// view, hold off on loading the image.
		boolean isFullyWrapContent = wrapWidth && wrapHeight;
		// Without known bounds the load waits. onLayout calls this method again once a size is
		// known.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old requests and clear the
		// currently loaded image.
		if (StringUtils.isEmpty(mUrl)) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}

		//查找cache缓存 ，有缓存直接设置图片，无缓存向网络发起请求
		String filename = mUrl;
		filename = filename.trim();
		// A URL made only of whitespace counts as empty here.
		if (StringUtils.isEmpty(filename)) {
			setDefaultImageOrNull();
			return;
		}
		filename = MD5Utils.stringToMD5(filename);
		Bitmap bitmap = BitmapCache.getInstace().getBitmap(filename);
		if (bitmap != null) {
			// 重置初始化
			mLoadSuccessfully = true;
			if (mNeedRound == NEED_ROUND_ONLY_NOT_NULL) {
				setNeedRound(true);
			}
			setImageBitmap(bitmap);
		} else {
			// 检查本地cache没有 开启新线程查找
			setDefaultImageOrNull();
			// GetImageRunnable answers through mHandler, either with a decoded bitmap or with a
			// request to load from the network.
			mBackgroundWorkerHandler.post(new GetImageRunnable(mUrl));
		}
	}

	 private void loadNetwordImage(final String url) {
		int width = getWidth();
		int height = getHeight();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT);
			wrapHeight = (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
		// view, hold off on loading the image.
		boolean isFullyWrapContent = wrapWidth && wrapHeight;
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}


		// if the URL to be loaded in this view is empty, cancel any old requests and clear the
		// currently loaded image.
		if (StringUtils.isEmpty(url)) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}

		// if there was an old request in this view, check if it needs to be canceled.
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			// The same URL already shown leaves the view untouched. A same-URL request that has
			// not succeeded keeps hasRetried, so it gets no further retry.
			if (mImageContainer.getRequestUrl().equals(url)) {
				if (true == mLoadSuccessfully) {
					return;
				}
			}
			setDefaultImageOrNull();
			if (!mImageContainer.getRequestUrl().equals(url)) {
				hasRetried = false;
				mLoadSuccessfully = false;
			}

		}

		// The pre-existing content of this view didn't match the current URL. Load the new image
		// from the network.
		int maxWidth = wrapWidth ? 0 : width;
		int maxHeight = wrapHeight ? 0 : height;
		ImageContainer newContainer = mImageLoader.get(url,
				new ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mUrl != null && url.equals(mUrl)) {
							mLoadSuccessfully = false;
							setErrorImage();
							// After a failure the error image shows, and one retry follows 10 s
							// later through the full cache, disk and network path.
							if (!hasRetried) {
								hasRetried = true;
								postDelayed(new Runnable() {

									@Override
									public void run() {
										loadImageIfNecessary(false);
									}
								}, RETRY_INTERVAL);
							}
						}
					}

					@Override
					public void onResponse(ImageContainer response,
							boolean isImmediate) {
						if (mUrl != null && url.equals(mUrl)) {
							// Volley may first call back immediately with a null bitmap when the
							// image is not cached. The placeholder shows until the second call
							// brings the bitmap.
							if (response.getBitmap() != null) {
								// 重置初始化
								mLoadSuccessfully = true;
								if (mNeedRound == NEED_ROUND_ONLY_NOT_NULL) {
									setNeedRound(true);
								}
								setImageBitmap(response.getBitmap());
								if (!StringUtils.isEmpty(url)) {
									// 加入cache缓存，方面再次访问
									String filename = url;
									filename = MD5Utils.stringToMD5(filename.trim());
									BitmapCache.getInstace().putBitmap(filename, response.getBitmap());
									// 保存到SDCard
									mBackgroundWorkerHandler
											.post(new SaveImageRunnable(response.getBitmap(), url));
								}
							} else {
								setDefaultImageOrNull();
							}
						}
					}
				}, maxWidth, maxHeight);

		// update the ImageContainer to be the new bitmap container.
		mImageContainer = newContainer;
	}

	/**
	 * 设置默认图片或者不显示图片 
	 */
	public void setDefaultImageOrNull() {
		if (mNeedRound == NEED_ROUND_ONLY_NOT_NULL) {
			setNeedRound(false);
		}
		// A bitmap takes precedence over a resource id. If neither is set, the current image is
		// left as it is.
		if (mDefaultBitmap != null) {
			setImageBitmap(mDefaultBitmap);
		} else if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		}
	}

	public void setErrorImage() {

		if (mNeedRound == NEED_ROUND_ONLY_NOT_NULL) {
			setNeedRound(false);
		}
		if (mErrorBitmap != null) {
			setImageBitmap(mErrorBitmap);
		} else if (mErrorImageId != 0) {
			setImageResource(mErrorImageId);
		}
	}

	public void setLocalImageBitmap(Bitmap bitmap) {
		mLocalUse = true;
		setImageBitmap(bitmap);
	}

	public void setLocalImageResource(int resId) {
		mLocalUse = true;
		setImageResource(resId);
	}

	/**
	 * NEED_ROUND_ONLY_NOT_NULL changes nothing right away. Rounding is then switched per image as
	 * placeholders or loaded bitmaps are set.
	 */
	public void setNeedRound(int needRound) {
		this.mNeedRound = needRound;
		if (mNeedRound == NEED_ROUND_ALL_YES) {
			setNeedRound(true);
		} else if (mNeedRound == NEED_ROUND_ALL_NO) {
			setNeedRound(false);
		}
	}

	

	

	

	/**
	 * 储存图片
	 * 
	 *
	 */
	private class SaveImageRunnable implements Runnable {

		private Bitmap bitmap;
		private String url;

		public SaveImageRunnable(Bitmap bitmap, String url) {
			this.bitmap = bitmap;
			this.url = url;
		}

		@Override
		public void run() {
			String filename = url;
			filename = filename.trim();
			if (StringUtils.isEmpty(filename)) {
				return;
			}
			BitmapUtil.saveBitmap(bitmap, FileUtil.createFileDir(mImageSaveDirPath), MD5Utils.stringToMD5(filename));
		}

	}

	/**
	 * 获取图片
	 * 
	 *
	 */
	private class GetImageRunnable implements Runnable {

		private String url;

		public GetImageRunnable(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			String filename = url;
			// The file name is the MD5 of the trimmed URL, matching the memory cache key.
			filename = MD5Utils.stringToMD5(filename.trim());
			File file = new File(FileUtil.createFileDir(mImageSaveDirPath),
					filename);
			Bitmap bitmap = null;
			// Any decode failure, including OutOfMemoryError, leaves bitmap null, which falls
			// through to a network request.
			try {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (OutOfMemoryError err) {
			} catch (Throwable err) {
			}
			if (bitmap != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = WHAT_SET_BITMAP;
				BitmapHolder holder = new BitmapHolder();
				holder.url = url;
				holder.bitmap = bitmap;
				msg.obj = holder;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = WHAT_REQUEST_BITMAP;
				BitmapHolder holder = new BitmapHolder();
				holder.url = url;
				msg.obj = holder;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 持有者
	 * 
	 *
	 */
	private class BitmapHolder {
		String url;

		Bitmap bitmap;
	}

	/**
	 * 布局前，调用设置图片
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mLocalUse) {
			loadImageIfNecessary(true);
		}
	}

	/**
	 * 脱离的时候，不再持有图片
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (mImageContainer != null) {
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			mImageContainer.cancelRequest();
			setImageBitmap(null);
			// also clear out the container so we can reload the image if
			// necessary.
			mImageContainer = null;
		}
		super.onDetachedFromWindow();

	}



	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

}
