/*
 * Shows a bitmap in an ImageView through two matrices: a base matrix that applies the
 * RotateBitmap's rotate matrix, scales the bitmap to the view width and centers it, and a
 * supplementary matrix that holds the user's zoom and pan on top of that. After each change the
 * two are combined, base first, and handed to setImageMatrix. The zoom level is the supplementary
 * matrix's x scale; mBaseZoom records it when a bitmap is set and bounds zoomIn and zoomOut. A
 * bitmap set before the view has a width waits for the next onLayout, and timed zooms and flings
 * advance frame by frame through runnables posted to mHandler.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

public class ImageViewTouch extends ImageView {
	/**
	 * Step used by the no-argument zoomIn() and zoomOut(): one step in multiplies the user scale
	 * by 1.25, and one step out divides it, e.g. 2.0 becomes 1.6.
	 */
	static final float ZOOM_STEP = 1.25f;
	
	/**
	 * The bitmap and rotation currently shown; rotate() changes its rotation in place and then
	 * refits from it.
	 */
	public final RotateBitmap  mBitmapDisplayed = new RotateBitmap(null);
	/**
	 * Scratch buffer shared by every getValue() call; each call overwrites it, so read the value
	 * before calling again.
	 */
	private final float[]   matrixValues = new float[9];
	/**
	 * getImageViewMatrix() rewrites and returns this same instance, so a caller that keeps the
	 * reference sees it change on the next call.
	 */
	protected final Matrix   mDisplayMatrix = new Matrix();
	public boolean isOnFling = false;
	/**
	 * User scale recorded when a bitmap was last set; zoomIn stops once the scale reaches three
	 * times this value, and zoomOut never goes below it.
	 */
	public float mBaseZoom;
	protected Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base fit, so they act in view coordinates; getScale()
     * reads its x scale.
     */
    protected Matrix mSuppMatrix = new Matrix();
    /**
     * Handler() binds to the looper of the thread that creates the view, so the animation
     * runnables run on that thread.
     */
    protected Handler mHandler = new Handler();
	int layoutWidth = -1;
	int layoutHeight = -1;
	/**
	 * Holds one deferred image call; a second call made before layout replaces the first.
	 */
	private Runnable pendingLayoutRunnable = null;
	private boolean loadDefaultBitmap = true;
	public ImageViewTouch(Context context) {
		super(context);
		init();
	}
	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public boolean isLoadDefaultBitmap() {
		return loadDefaultBitmap;
	}
	
	public void setLoadDefaultBitmap(boolean loadDefaultBitmap) {
		this.loadDefaultBitmap = loadDefaultBitmap;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutWidth = right - left;
		layoutHeight = bottom - top;
		// The deferred call is cleared before it runs, so it runs only once, and it runs before
		// the default zoom below so that mBaseZoom is already set.
		Runnable r = pendingLayoutRunnable;
		if (r != null) {
			pendingLayoutRunnable = null;
			r.run();
		}
		// While this flag is true and mBaseZoom is known, every layout pass sets the user zoom to
		// half of mBaseZoom, replacing any zoom made since.
		if(loadDefaultBitmap && mBaseZoom > 0){
			zoomTo(mBaseZoom/2);
		}
	}
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setBitmapInternal(bitmap, 0);
	}	
	/**
	 * Hands the bitmap to ImageView and records it with its rotation, but leaves both matrices
	 * alone; callers apply the matrix themselves.
	 */
	private void setBitmapInternal(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        mBitmapDisplayed.setBitmap(bitmap);
        mBitmapDisplayed.setRotation(rotation);
    }
	public void setImageBitmapResetBase(final Bitmap bitmap,
			final boolean resetSupp) {
		setImageRotateBitmapResetBase(new RotateBitmap(bitmap), resetSupp);
	}
	/**
	 * With resetSupp true the supplementary matrix is identity before getScale() runs, so
	 * mBaseZoom becomes 1; with false, the current user scale is kept and recorded.
	 */
	public void setImageRotateBitmapResetBase(final RotateBitmap bitmap,
			final boolean resetSupp) {
		int viewWidth = getWidth();
		if (viewWidth <= 0) {
			// Not laid out yet: retry once the view has a size
			pendingLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					setImageRotateBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		if (bitmap.getBitmap() != null) {
			fitBitmapToView(bitmap, mBaseMatrix);

			setBitmapInternal(bitmap.getBitmap(), bitmap.getRotation());
		} else {
			// With no bitmap, mBitmapDisplayed ends up holding null through setImageBitmap, so
			// center, zoomIn and zoomOut return early until a bitmap is set.
			mBaseMatrix.reset();
			setImageBitmap(null);
		}

		if (resetSupp) {
			mSuppMatrix.reset();
		}

		setImageMatrix(getImageViewMatrix());
		mBaseZoom = getScale();
	}
	/**
	 * Along each chosen axis, an image smaller than the view is centered, and a larger one is
	 * pulled back to close any gap at an edge. Example: view height 800, image height 600 with top
	 * 50 gives deltaY = (800 - 600) / 2 - 50 = 50, which moves the top to 100.
	 */
	public void center(boolean horizontal, boolean vertical) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(), mBitmapDisplayed.getBitmap().getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width  = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (height < viewHeight) {
               deltaY = (viewHeight - height)/2 - rect.top;
            } else if (rect.top > 0) {
               deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width)/2 - rect.left;
            } else if (rect.left > 0) {
               deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
               deltaX = viewWidth - rect.right;
            }
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }
	private void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	public float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }
	public float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }
	/**
	 * Reads the user scale only, ignoring the base fit, so 1 means no user zoom.
	 */
	public float getScale() {
        return getScale(mSuppMatrix);
    }
	/**
	 * Builds m as rotation, then a uniform scale of view width over bitmap width, then a centering
	 * shift. Example: a 1080x1920 view and a 540x800 bitmap give scale 2, a scaled size of
	 * 1080x1600, dx 0 and dy (1920 - 1600) / 2 = 160. Only the width sets the scale, so a tall
	 * bitmap gets a negative dy and reaches past the top and bottom.
	 */
	private void fitBitmapToView(RotateBitmap bitmap, Matrix m) {
        final float width  = getWidth();
        final float height = getHeight();
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();

        m.reset();

        float widthScale = width / bitmapWidth;
        
        final float scale = widthScale;
         m.postConcat(bitmap.getRotateMatrix());
         m.postScale(scale, scale);
         // Center the image
         final float dx = (width - (bitmapWidth * scale)) / 2;
         final float dy = (height - (bitmapHeight * scale)) / 2;
         m.postTranslate(dx, dy);
    }
	public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }
	/**
	 * Scales supp about the given point by the ratio of the target scale to the current one, then
	 * recenters. Example: current 2 and target 3 give a factor of 1.5.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
    	float oldScale = scale/getScale();
        mSuppMatrix.postScale(oldScale, oldScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }
	/**
	 * Each posted frame caps the elapsed time at durationMs and calls the instant zoomTo with a
	 * linearly interpolated scale, reposting until the cap is reached. Example: from 1 to 2 over
	 * 200 ms, the frame at 50 ms targets 1.25.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();

        mHandler.post(new  Runnable() {
                @Override
				public void run() {
                    long now = System.currentTimeMillis();
                    float currentMs = Math.min(durationMs, now - startTime);
                    float target = oldScale + (incrementPerMs * currentMs);
                    zoomTo(target, centerX, centerY);

                    if (currentMs < durationMs) {
                        mHandler.post(this);
                    }
                }
            });
    }
	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
	}
	/**
	 * Pans the point onto the view center and then zooms about the center, so the point stays
	 * there unless center() shifts the image back at an edge.
	 */
	public void zoomToPoint(float scale, float pointX, float pointY) {
		float cx = getWidth() / 2F;
		float cy = getHeight() / 2F;
		panBy(cx - pointX, cy - pointY);
		zoomTo(scale, cx, cy);
	}
	public void zoomToDuration(float scale,int t) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F,t);
	}
	public void zoomToPointDuration(float scale, float pointX, float pointY,int t) {
		float cx = getWidth() / 2F;
		float cy = getHeight() / 2F;
		panBy(cx - pointX, cy - pointY);
		zoomTo(scale, cx, cy,t);
	}
	/**
	 * Same ratio scaling as zoomTo, but without center(), so gaps may open at the edges.
	 */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		float oldScale = scale / getScale();
		mSuppMatrix.postScale(oldScale, oldScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}
	public void zoomIn() {
		zoomIn(ZOOM_STEP);
	}

	public void zoomOut() {
		zoomOut(ZOOM_STEP);
	}
	/**
	 * Refits with resetSupp true, so rotating also clears the user zoom and pan.
	 */
	public void rotate() {
		mBitmapDisplayed.setRotation(mBitmapDisplayed.getRotation() + 90);
		setImageRotateBitmapResetBase(mBitmapDisplayed, true);
	}
    /**
     * The cap is checked before scaling, so one step from 2.9 (mBaseZoom 1, rate 1.25) ends at
     * 3.625.
     */
    public void zoomIn(float rate) {
    	if (getScale() >= mBaseZoom*3) 
    		return;
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        mSuppMatrix.postScale(rate, rate, cx, cy);
        setImageMatrix(getImageViewMatrix());
      }
    public void zoomOut(float rate) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        // Tries the step on a copy first. If it would fall below mBaseZoom, supp is replaced by a
        // pure scale of mBaseZoom about the center, which drops any pan, and center() then
        // realigns the image.
        Matrix tmp = new Matrix(mSuppMatrix);
        tmp.postScale(1F/rate, 1F/rate, cx, cy);
        if (getScale(tmp) < mBaseZoom) {
			mSuppMatrix.setScale(mBaseZoom, mBaseZoom, cx, cy);
		}else {
			mSuppMatrix.postScale(1f/rate, 1f/rate, cx, cy);
		}
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }
	/**
	 * Scrolls from (0,0) toward (xOnDown, yOnDown) over duration ms with deceleration, so the
	 * total pan equals that offset. A call made while a fling is running is ignored; isOnFling
	 * clears when the scroller finishes.
	 */
	public void flingTo(int xOnDown, int yOnDown, int duration){
		if (!isOnFling) {
			isOnFling= true;
			final Scroller scroller = new Scroller(getContext(),
					new DecelerateInterpolator());
			scroller.startScroll(0, 0, xOnDown, yOnDown, duration);
			// show holds the offset already applied, so each frame pans only by the new increment.
			final PointF show = new PointF(0, 0);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (scroller.computeScrollOffset()) {
						PointF now = new PointF(scroller.getCurrX(), scroller.getCurrY());
						PointF diff = new PointF(now.x - show.x, now.y - show.y);
						panBy(diff.x, diff.y);
						show.set(now.x, now.y);
						mHandler.post(this);
					}else {
						isOnFling = false;
					}
				}
			});
		}


	}
	/**
	 * Changes supp without displaying it; panBy and center follow it with
	 * setImageMatrix(getImageViewMatrix()).
	 */
	public void postTranslate(float deltaX, float deltaY) {
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}
	public void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
