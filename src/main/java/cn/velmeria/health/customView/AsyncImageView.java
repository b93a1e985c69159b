/*
 * Shows an image from a file path, trying in turn a size-keyed memory cache, an async disk cache,
 * an optional download and a direct file decode, and draws the current drawable inside the
 * padding. The state field records which step is pending, and reset cancels that step. Each async
 * result checks that its path is still the one in loadParams before it touches the view, so a
 * reused view drops stale results. A load requested before the view has a size is kept in
 * layoutRunnable and replayed by onLayout. The download result is posted to the UI thread before
 * it changes state.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.HealthHandlerProxy;
import cn.velmeria.health.manager.img.BitmapDiskCache;
import cn.velmeria.health.manager.img.BitmapMemCache;
import cn.velmeria.health.manager.img.DownLoader;
import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.util.BitmapUtils;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;

public class AsyncImageView extends View implements BitmapDiskCache.OnLoadDiskCacheListerner {

	private boolean logEnabled = false;
	private static final String logTag = AsyncImageView.class.getSimpleName();
	/**
	 * The current step of the load. Reset and the async callbacks read it to decide what to cancel
	 * and whether a result is still wanted.
	 */
	ImgViewState state = ImgViewState.INIT;

	/**
	 * The last size seen in onLayout, padding included. It stays 0 until the first layout, which
	 * is what makes loadImage defer.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * The request being served. Reset sets it to null, so path checks against getLoadFilePath fail
	 * for any result still in flight.
	 */
	ImgLoadParams loadParams;
	private DownLoader downLoader = DownLoader.getInstance();
	private ImgLoader imgLoader = ImgLoader.getInstance();

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AsyncImageView);
		// Index 0 is the first attribute of the AsyncImageView styleable and gives the initial
		// drawable. Because state is still INIT here, nothing is reset and the view starts in
		// SHOWING, with a null drawable if the attribute is absent.
		setImageDrawable(a.getDrawable(0));
		a.recycle();
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public String getLoadFilePath() {
		return loadParams != null ? loadParams.filePath : null;
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		// Only invalidations from the displayed drawable, such as a running TransitionDrawable,
		// redraw this view; any other drawable gets View's default handling.
		if (drawable == displayDrawable) {
			invalidate();
		} else {
			super.invalidateDrawable(drawable);
		}
	}

	protected int getContentWidth() {
		// The width available to the drawable, e.g. viewWidth 200 with padding 16 + 16 gives 168;
		// padding larger than the view clamps to 0. This content size, not viewWidth, keys both
		// caches.
		int w = viewWidth - getPaddingLeft() - getPaddingRight();
		return w < 0 ? 0 : w;
	}

	protected int getContentHeight() {
		int h = viewHeight - getPaddingTop() - getPaddingBottom();
		return h < 0 ? 0 : h;
	}

	private ImgLoader.ImgLoadAdapter localLoader;
	DownLoader.DownloadCallback downloadCallback;

	/**
	 * Cancels only the work that matches the current state. LOADING_CACHE has no cancel call,
	 * because once loadParams is null the path check drops the pending disk-cache result.
	 */
	public void reset() {
		if (state == ImgViewState.INIT) {
			return;
		}

		if (state == ImgViewState.LAYOUT) {
			layoutRunnable = null;
		} else if (state == ImgViewState.LOADING_LOCAL) {
			if (localLoader != null) {
				imgLoader.cancleLoadLocalImg(localLoader);
				localLoader = null;
			}
		} else if (state == ImgViewState.DOWNLOADING) {
			if (downloadCallback != null && getLoadFilePath() != null) {
				downLoader.cancleDownLoad(getLoadFilePath(), downloadCallback);
				downloadCallback = null;
			}
		}

		loadParams = null;
		state = ImgViewState.INIT;
	}

	/**
	 * With a known size, tries the memory cache synchronously. On a miss it shows the loading
	 * drawable and queries the disk cache asynchronously, or calls onLoadDiskCacheFinish with null
	 * when the disk cache is off. Without a size it only records the request.
	 */
	public void loadImage(ImgLoadParams params) {
		if (logEnabled) {
			// This thread check runs only when logEnabled is true.
			if (!HHandlerProxy.isOnUIThread()) {
				throw new RuntimeException("AsyncImageView,请不要在线程中更新View，加载图片方法应当在主线程中调用！");
			}
			log("加载图片：" + params);
		}

		// Cancels any earlier request first so its results cannot overwrite this one.
		if (state != ImgViewState.INIT) {
			reset();
		}

		this.loadParams = params;
		if (viewWidth > 0 && viewHeight > 0) {
			// The lookup key is path, suffix and content size, so the same file shown at another
			// size misses.
			Bitmap memCache = BitmapMemCache.getCache(params.filePath,
					params.cacheKeySuffix, getContentWidth(),
					getContentHeight());
			if (memCache != null) {
				state = ImgViewState.SHOWING;
				setImgDrawable(getDrawable(memCache));
				if (loadParams.loadListener != null) {
					loadParams.loadListener.onImgLoadFinish(memCache);
				}
			} else {
				state = ImgViewState.LOADING_CACHE;
				setImgDrawable(loadParams.getLoadingDrawable());

				if (loadParams.isDiskCacheEnable()) {
					BitmapDiskCache.getBitmapAsync(params.filePath,
							params.cacheKeySuffix, getContentWidth(),
							getContentHeight(), AsyncImageView.this);
				} else {
					onLoadDiskCacheFinish(params.filePath, null);
				}
			}

		} else {
			// size unknown yet: retry once the view has been laid out
			state = ImgViewState.LAYOUT;
			// onLayout runs this once the view has a size. loadImage then sees LAYOUT, resets
			// (which clears this runnable) and starts the real load with the known size.
			layoutRunnable = new Runnable() {
				@Override
				public void run() {
					loadImage(params);
				}
			};
		}
	}

	@Override
	public boolean onPrepareLoadDiskCache(String path) {
		if (path.equals(getLoadFilePath())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onLoadDiskCacheFinish(String path, Bitmap bitmap) {
		// Drops results from a request that was reset or replaced.
		if (path.equals(getLoadFilePath())) {
			if (bitmap != null) {
				if (loadParams.isMemCacheEnable()) {
					BitmapMemCache.putCache(loadParams.filePath,
							getContentWidth(), getContentHeight(),
							loadParams.cacheKeySuffix, bitmap);
				}

				state = ImgViewState.SHOWING;
				setImgDrawable(getDrawable(bitmap));
				if (loadParams.loadListener != null) {
					loadParams.loadListener.onImgLoadFinish(bitmap);
				}
			} else {
				if (loadParams.downloadHandler == null) {
					loadLocalImage();
				} else {
					state = ImgViewState.DOWNLOADING;
					// Captured so the task and callback keep using this request even after reset
					// sets loadParams to null.
					final ImgLoadParams params = loadParams;
					DownLoader.DownloadAdapter task = new DownLoader.DownloadAdapter() {
						@Override
						public boolean download() {
							// The handler receives filePath, which is the same path loadLocalImage
							// decodes afterwards.
							return params.downloadHandler.handlerDownload(params.filePath);
						}

						@Override
						public String getLocalFilePath() {
							return params.filePath;
						}
					};

					setImgDrawable(params.getLoadingDrawable());
					downloadCallback = new DownLoader.DownloadCallback() {
						@Override
						public void downloadFinish(String key, final DownLoader.DownloadResult result) {
							// Hops to the UI thread, where the state check drops the result if a
							// reset or a new load ran in the meantime.
							HealthHandlerProxy.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									if (state != ImgViewState.DOWNLOADING) {
										return;
									}
									// Any result other than DOWNLOAD_FAIL counts as success and
									// leads to decoding the file.
									if (result == DownLoader.DownloadResult.DOWNLOAD_FAIL) {
										state = ImgViewState.SHOWING;
										setImgDrawable(params.getLoadfailDrawable());
										if (params.loadListener != null) {
											params.loadListener.onImgLoadFinish(null);
										}
									} else {
										loadLocalImage();
									}
								}
							});
						}
					};
					downLoader.downLoad(task, downloadCallback);
				}
			}
		}
	}

	final void loadLocalImage() {
		state = ImgViewState.LOADING_LOCAL;
		// Kept in localLoader so that reset can cancel the job while state is LOADING_LOCAL.
		localLoader = new LocalLoadAdapter();
		imgLoader.loadLocalImg(localLoader);
	}

	/**
	 * A decode job run through ImgLoader. It captures the path when created, and each step
	 * rechecks that path against the current request, returning null or doing nothing once the
	 * view has moved on.
	 */
	private class LocalLoadAdapter extends ImgLoader.ImgLoadAdapter {
		public LocalLoadAdapter() {
			super(loadParams.filePath);
		}

		private boolean isCurrentPath() {
			return getPath().equals(getLoadFilePath());
		}

		@Override
		public Bitmap decodeFile() {
			if (!isCurrentPath()) {
				return null;
			}

			// Samples against the full view size; processBitmap then fits the result to the
			// smaller content size.
			return BitmapUtils.decodeSampledFile(getPath(), viewWidth,
					viewHeight, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Bitmap processBitmap(Bitmap bitmap) {
			// Fits the bitmap to the content size, enlarging it when transmitBitmap is set and
			// only cropping otherwise, then applies the optional processor. It stores the result
			// in both caches under the same path, size and suffix that loadImage looks up.
			Bitmap result = null;
			ImgLoadParams params = loadParams;
			if (isCurrentPath()) {
				try {
					int w = getContentWidth();
					int h = getContentHeight();
					if (params.transmitBitmap) {
						result = BitmapUtils.transBitmapAmplification(bitmap,
								w, h);
					} else {
						result = BitmapUtils.cutBitmapNoAmplification(bitmap, w,
								h);
					}
					if (params.processer != null) {
						result = params.processer.processBitmap(result);
					}

					if (result != null) {
						if (params.isMemCacheEnable()) {
							BitmapMemCache.putCache(params.filePath, w, h,
									params.cacheKeySuffix, result);
						}
						if (params.isDiskCacheEnable()) {
							BitmapDiskCache.putBitmap(params.filePath, w, h,
									params.cacheKeySuffix, result);
						}
					}
					bitmap = result;
				} catch (Throwable e) {
					e.printStackTrace();
					if (logEnabled) {
						bitmap = result;
					}
				}
			} else {
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		public void onImgLoadFinish(Bitmap bitmap) {
			if (isCurrentPath()) {
				state = ImgViewState.SHOWING;
				// Cleared so a later reset does not try to cancel a finished job.
				localLoader = null;

				// A failed decode shows the fail drawable, and the listener receives null.
				if (bitmap == null) {
					setImgDrawable(loadParams.getLoadfailDrawable());
				} else {
					setImgDrawable(loadParams.isAnimation() ? getTransitionDrawable(bitmap)
							: getDrawable(bitmap));
				}

				if (loadParams.loadListener != null) {
					loadParams.loadListener.onImgLoadFinish(bitmap);
				}
			}
		}
	}

	protected Drawable getDrawable(Bitmap bitmap) {
		// Antialiasing and filtering smooth the bitmap when onDraw scales it to the view bounds.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setAntiAlias(true);
		drawable.setFilterBitmap(true);
		return drawable;
	}

	protected Drawable getTransitionDrawable(Bitmap bitmap) {
		// Fades from the current drawable, or from transparent, to the new bitmap over 600 ms.
		// Cross-fade makes the old layer fade out instead of staying visible under the new one.
		Drawable to = getDrawable(bitmap);

		Drawable from;
		if (displayDrawable == null) {
			from = new ColorDrawable(Color.TRANSPARENT);
		} else {
			from = displayDrawable;
		}

		TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
				from, to });
		transition.setCrossFadeEnabled(true);
		transition.startTransition(600);
		return transition;
	}

	private Drawable displayDrawable;
	private Runnable layoutRunnable;

	public Drawable getDisplayDrawable() {
		return displayDrawable;
	}

	public void setImageDrawable(Drawable drawable) {
		// Showing a fixed image cancels any pending load first, so a late result cannot replace
		// it.
		if (state != ImgViewState.INIT) {
			reset();
		}
		state = ImgViewState.SHOWING;
		setImgDrawable(drawable);
	}

	public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(getDrawable(bitmap));
	}

    public void setImageResources(int id){
        setImageDrawable(getResources().getDrawable(id));
    }

	final void setImgDrawable(Drawable newDrawable) {
		// Detaches the old drawable so its animations stop calling back into this view. The new
		// drawable gets this view's drawable state and visibility, which animated drawables need
		// in order to run.
		if (displayDrawable != null) {
			displayDrawable.setCallback(null);
			unscheduleDrawable(displayDrawable);
		}

		if (newDrawable != null) {
			newDrawable.setCallback(this);
			if (newDrawable.isStateful()) {
				newDrawable.setState(getDrawableState());
			}
			newDrawable.setVisible(getVisibility() == VISIBLE, true);
		}

		displayDrawable = newDrawable;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Acts only when the size changes, and replays a deferred load the first time both sides
		// are positive.
		if (viewWidth != getWidth() || viewHeight != getHeight()) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			if (viewHeight > 0 && viewWidth > 0) {
				if (state == ImgViewState.LAYOUT) {
					layoutRunnable.run();
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (displayDrawable != null) {
			// Bounds are reset to the padded area on every draw, so a size change needs no extra
			// handling.
			displayDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
					viewWidth - getPaddingRight(), viewHeight
							- getPaddingBottom());
			displayDrawable.draw(canvas);
		} else {
			// In layout previews with no image, a magenta box is drawn instead.
			if (isInEditMode()) {
				Drawable drawable = getEditModeDrawable();
				drawable.setBounds(getPaddingLeft(), getPaddingTop(),
						viewWidth - getPaddingRight(), viewHeight
								- getPaddingBottom());
				drawable.draw(canvas);
			}
		}
	}

	private Drawable editModeDrawable;

	private Drawable getEditModeDrawable() {
		if (editModeDrawable == null) {
			editModeDrawable = new ColorDrawable(Color.MAGENTA);
		}
		return editModeDrawable;
	}

	public enum ImgViewState {
		INIT, DOWNLOADING, LOADING_LOCAL, LOADING_CACHE, LAYOUT, SHOWING
	}

	/**
	 * Per-request options. equals and hashCode use filePath alone, so two requests that differ
	 * only in options compare equal.
	 */
	public static class ImgLoadParams {
		String filePath;

		public ImgLoadParams(String filePath) {
			super();
			this.filePath = filePath;
		}

		private boolean diskCacheEnable = true;

		public boolean isMemCacheEnable() {
			return memCacheEnable;
		}

		public void setMemCacheEnable(boolean memCacheEnable) {
			this.memCacheEnable = memCacheEnable;
		}

		public boolean isAnimation() {
			return animation;
		}

		public void setAnimation(boolean animation) {
			this.animation = animation;
		}

		private String cacheKeySuffix = "";

		public String getCacheKeySuffix() {
			return cacheKeySuffix;
		}

		public void setCacheKeySuffix(String cacheKeySuffix) {
			this.cacheKeySuffix = cacheKeySuffix;
		}

		public boolean isDiskCacheEnable() {
			return diskCacheEnable;
		}

		public void setDiskCacheEnable(boolean diskCacheEnable) {
			this.diskCacheEnable = diskCacheEnable;
		}

		private ImgLoader.ImgProcesser processer;

		public void setImgProcesser(ImgLoader.ImgProcesser processer) {
			this.processer = processer;
		}

		ImgLoader.ImgLoadListener loadListener;

		public void setImgLoadListener(ImgLoader.ImgLoadListener loadListener) {
			this.loadListener = loadListener;
		}

		ImgLoader.DownloadHandler downloadHandler;

		public void setDownloadHandler(ImgLoader.DownloadHandler downloadHandler) {
			this.downloadHandler = downloadHandler;
		}

		private Drawable loadingDrawable;

		/**
		 * When no drawable has been set, a transparent one is created once and reused, so the view
		 * never receives null here; getLoadfailDrawable works the same way.
		 */
		public Drawable getLoadingDrawable() {
			if (loadingDrawable == null) {
				loadingDrawable = new ColorDrawable(Color.TRANSPARENT);
			}
			return loadingDrawable;
		}

		public void setLoadingDrawable(Drawable loadingDrawable) {
			this.loadingDrawable = loadingDrawable;
		}

		private Drawable loadFailDrawable;

		public Drawable getLoadfailDrawable() {
			if (loadFailDrawable == null) {
				loadFailDrawable = new ColorDrawable(Color.TRANSPARENT);
			}
			return loadFailDrawable;
		}

		public void setLoadfailDrawable(Drawable loadFailDrawable) {
			this.loadFailDrawable = loadFailDrawable;
		}

		/**
		 * Defaults are: both caches on, fade-in on, enlarging off.
		 */
		private boolean memCacheEnable = true;

		private boolean animation = true;

		private boolean transmitBitmap = false;

		@Override
		public String toString() {
			return "ImgLoadParams{" + "filePath=" + filePath
					+ ", isDiskCacheEnable='" + diskCacheEnable
					+ '\'' + ", isMemCacheEnable=" + memCacheEnable + ", suffix='"
					+ cacheKeySuffix + '\'' + ", isAnimation=" + animation + ", isTransmitBitmap="
					+ transmitBitmap + '}';
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((filePath == null) ? 0 : filePath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ImgLoadParams other = (ImgLoadParams) obj;
			if (filePath == null) {
				if (other.filePath != null)
					return false;
			} else if (!filePath.equals(other.filePath))
				return false;
			return true;
		}

		public void setTransmitBitmap(boolean transmitBitmap) {
			this.transmitBitmap = transmitBitmap;
		}

		/**
		 * Tells that the awaited download is done. The view already loads the downloaded file as
		 * soon as the download handler returns, so nothing is left waiting here.
		 */
		public void dispatchResum() {
		}
	}

	/**
	 * A processor written as process(bitmap): the loaded bitmap is handed over before it is shown.
	 */
	public static abstract class ImgProcesser implements ImgLoader.ImgProcesser {
		/**
		 * Lets a subclass implement process while ImgLoader calls processBitmap; the returned
		 * bitmap replaces the input.
		 */
		public abstract Bitmap process(Bitmap bitmap);

		@Override
		public Bitmap processBitmap(Bitmap img) {
			return process(img);
		}
	}

	/**
	 * Downloads url into the directory path under name (name keeps its leading "/"), then tells
	 * onDownloadComplete or onDownloadFailed.
	 */
	public static abstract class DownloadHandler implements ImgLoader.DownloadHandler {
		private final String url;
		private final String name;
		private final String path;

		public DownloadHandler(String url, String name, String path) {
			this.url = url;
			this.name = name;
			this.path = path;
		}

		public abstract void onDownloadFailed();

		public abstract void onDownloadComplete();

		@Override
		public boolean handlerDownload(String localPath) {
			// The target file is path + name, e.g. path "cache" and name "/a.png" give
			// "cache/a.png". One of the two callbacks fires before the result is returned to
			// DownLoader.
			boolean done = new UrlDownloadAdapter(url, path + name).download();
			if (done) {
				onDownloadComplete();
			} else {
				onDownloadFailed();
			}
			return done;
		}
	}

	/**
	 * Downloads url into the directory path under name (name keeps its leading "/") unless
	 * isFileAvaliable finds that file already there.
	 */
	public static class ImageDownLoader implements ImgLoader.DownloadHandler {
		private final String url;
		private final String name;
		private final String path;

		public ImageDownLoader(String url, String name, String path) {
			this.url = url;
			this.name = name;
			this.path = path;
		}

		/** Whether the file is there to show without downloading: it exists and is not empty. */
		protected boolean isFileAvaliable(java.io.File file) {
			return file.exists() && file.length() > 0;
		}

		@Override
		public boolean handlerDownload(String localPath) {
			// An existing non-empty file counts as success without a download, so the view goes on
			// to decode it.
			if (isFileAvaliable(new java.io.File(path + name))) {
				return true;
			}
			return new UrlDownloadAdapter(url, path + name).download();
		}
	}

	private void log(String msg) {
		if (logEnabled) {
			Loger.log("AsyncImgView", "AsyncImgView -->" + msg);
		}
	}
}
