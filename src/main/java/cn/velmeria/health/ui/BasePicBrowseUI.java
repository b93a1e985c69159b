/*
 * Hosts a swipeable pager of zoomable pictures whose count, views and image views come from a
 * subclass through getPicCount, getView and getPageImageView. onCreate inflates the layout, finds
 * the pager, attaches page and touch listeners, installs an adapter that asks the subclass for
 * views, and then hands the container to onInitialize. Touches on the pager feed a gesture
 * detector and, from API level 7, a scale detector; their listeners pan, fling, snap and zoom the
 * image of the current page. The isScaling flag is shared between them so that panning and
 * flinging are ignored while a pinch or its snap-back animation runs.
 */
package cn.velmeria.health.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.CommonPicBrowsePagerAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.CommonPicBrowseViewPager;
import cn.velmeria.health.customView.ImageViewTouch;
import cn.velmeria.health.customView.ScaleGestureDetector;

public abstract class BasePicBrowseUI extends BaseActivity implements CommonPicBrowseViewPager.OnPageChangeListener {
	/**
	 * Gap between pages in dp, converted to pixels and painted black in initViews.
	 */
	private static final int PAGE_MARGIN_DP = 5;

	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;

	CommonPicBrowseViewPager viewPager;
	private ScrapPagerAdapter adapter;

	/**
	 * True from the first onPageScrolled until the scroll state changes to anything but 1.
	 */
	boolean isPageScrolling = false;

	/**
	 * True from onScaleBegin until 300 ms after onScaleEnd; while it is true, onScroll consumes
	 * moves without panning and onFling is ignored.
	 */
	boolean isScaling = false;

	/**
	 * When true, flings, scrolls and double taps leave the image untouched.
	 */
	private boolean isLocked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_pic_browse);
		
		// initViews must find viewPager before listeners and the adapter are attached to it, and
		// the adapter is set before onInitialize so a subclass can already use getPagerAdapter or
		// getCurrentItem there.
		initViews();
		bindListeners();
		initAdapter();
		
		onInitialize(savedInstanceState, (ViewGroup) findViewById(R.id.commonpicbrowseui_container));
	}

	private void initViews() {
		viewPager = (CommonPicBrowseViewPager) findViewById(R.id.commonpicbrowseui_viewpager);
		viewPager.setPageMargin(dipToPx(PAGE_MARGIN_DP));
		viewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
	}

	private void bindListeners() {
		viewPager.setOnPageChangeListener(this);

		setupOnTouchListeners(viewPager);
	}
	

	private void initAdapter() {
		adapter = new ScrapPagerAdapter();
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onPageSelected(int lastPosition, int position) {
		// Each page change resets the newly shown image to its base fit; if it still shows the
		// default bitmap, it is then shrunk to half the base zoom.
		ImageViewTouch view = getPageImageView(position);
		if (view != null) {
			view.setImageBitmapResetBase(
					view.mBitmapDisplayed.getBitmap(), true);
			if (view.isLoadDefaultBitmap()) {
				view.zoomTo(view.mBaseZoom / 2f);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		isPageScrolling = true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		default:
		// Every state but 1, including unknown values through the default label that falls into
		// case 0, clears isPageScrolling.
		case 0:
			isPageScrolling = false;
			break;

		case 1:
			isPageScrolling = true;
			break;

		case 2:
			isPageScrolling = false;
			break;
		}
	}
	
	/**
	 * Hook for subclasses, called last in onCreate with the container view; empty by default.
	 */
	protected void onInitialize(Bundle savedInstanceState, ViewGroup viewGroup) {}

	/**
	 * 获取图片显示控件
	 */
	public abstract ImageViewTouch getPageImageView(int position);

	/**
	 * 获取图片个数
	 */
	public abstract int getPicCount();

	/**
	 * 获取显示用视图
	 */
	public abstract View getView(int position, View scrapView, ViewGroup parent);
	
	protected CommonPicBrowseViewPager getPicBrowseViewPager() {
		return viewPager;
	}
	
	protected CommonPicBrowsePagerAdapter getPagerAdapter() {
		return adapter;
	}

	/**
	 * 销毁不用的视图
	 */
	public void destroyView(int position, View view) {}
	
	protected int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	protected void onSingleTapConfirmed() {

	}

	protected void onDoubleTap() {

	}

	private void setupOnTouchListeners(View root) {
		// Below API level 7 scaleDetector stays null, so pinch zoom has no detector there.
		if (Build.VERSION.SDK_INT >= 7) {
			scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		}
		gestureDetector = new GestureDetector(this, new GestureListener());

		root.setOnTouchListener(new PicBrowseTouchListener(this));
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Each new touch clears the current image's fling flag before the gesture is
			// classified.
			ImageViewTouch view = getPageImageView(getCurrentItem());
			if (view != null) {
				view.isOnFling = false;
			}
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (isScaling || isLocked) {
				return false;
			}
			// The image takes the fling only when horizontal speed is under twice the vertical
			// speed; e.g. vx 1000 and vy 600 give 1000 < 1200, so the image flings by (600, 360)
			// with 150 as the third argument, while vx 1500 falls through to the default, which
			// returns false and leaves the swipe to the pager.
			if (Math.abs(velocityX) < Math.abs(velocityY * 2)) {
				ImageViewTouch view = getPageImageView(getCurrentItem());
				if (view == null) {
					return true;
				}
				
				view.flingTo((int) (velocityX * 0.6f), (int) (velocityY * 0.6f), Math.abs((int) (velocityY * 0.25f)));
				return true;
			} else {
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// During a pinch the move is consumed so nothing pans.
			if (isScaling) {
				return true;
			}

			if (isLocked) {
				return false;
			}

			ImageViewTouch view = getPageImageView(getCurrentItem());
			if (view != null) {
				// GestureDetector distances are the previous position minus the current one, so
				// they are negated to move the image with the finger, and the image is then
				// recentred on both axes.
				view.panBy(-distanceX, -distanceY);
				view.center(true, true);
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			BasePicBrowseUI.this.onSingleTapConfirmed();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (isLocked) {
				return false;
			}
			
			ImageViewTouch view = getPageImageView(getCurrentItem());
			if (view != null) {
				// Toggles between the two zooms: any scale other than the base fit returns to
				// base, otherwise it zooms to an absolute scale of 2, both over 200 ms.
				if (view.getScale() != view.mBaseZoom) {
					view.zoomToDuration(view.mBaseZoom, 200);
				} else {
					view.zoomToDuration(2f, 200);
				}
				view.center(true, true);
				
				BasePicBrowseUI.this.onDoubleTap();
			}
			return true;
		}
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		float lastScale;
		float focusX;
		float focusY;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			isScaling = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			ImageViewTouch view = getPageImageView(getCurrentItem());
			if (view != null) {
				// The target is the current scale times the detector's incremental factor, kept
				// with the focus point so onScaleEnd can snap around the same spot.
				lastScale = view.getScale()
						* detector.getScaleFactor();
				this.focusX = focusX;
				this.focusY = focusY;
				if (detector.isInProgress()) {
					view.zoomToNoCenter(lastScale, focusX, focusY);
				}
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch view = getPageImageView(getCurrentItem());
			if (view != null) {
				// Snaps the final scale into the range base/2 to base*2; e.g. with base 1.0, a
				// lastScale of 2.6 animates back to 2.0, 0.3 animates to 0.5, and 1.4 stays.
				if (lastScale > view.mBaseZoom * 2) {
					view.zoomTo(view.mBaseZoom * 2, focusX, focusY, 200);
					lastScale = view.mBaseZoom * 2;
				} else if (lastScale < view.mBaseZoom / 2) {
					view.zoomTo(view.mBaseZoom / 2, focusX, focusY, 200);
				}
				view.center(true, true);
				
				// The 300 ms delay outlasts the 200 ms snap animation, so scroll and fling stay
				// suppressed until it ends.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						isScaling = false;
					}
				}, 300);
			}
		}
	}

	private class ScrapPagerAdapter extends CommonPicBrowsePagerAdapter {

		/**
		 * Pool of up to four page views offered to getView as the scrap view.
		 */
		private View[] scrapViews = new View[4];

		@Override
		public int getCount() {
			return getPicCount();
		}

		private View obtainScrapView() {
			// Returns the first slot that is empty or holds a view with no parent; an empty slot
			// yields null, which tells getView to build a new view, and null is also returned when
			// all four views are attached.
			for (View view : scrapViews) {
				if (view == null || view.getParent() == null) {
					return view;
				}
			}
			return null;
		}

		private void setScrapView(View scrapView) {
			for (int i = 0; i < scrapViews.length; i++) {
				if (scrapViews[i] == null) {
					scrapViews[i] = scrapView;
				}
			}

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = obtainScrapView();
			View view = BasePicBrowseUI.this.getView(position, convertView, container);
			if (convertView == null) {
				setScrapView(view);
			}
			// getView may hand back a view that is still attached, and adding a view that already
			// has a parent throws IllegalStateException, so only detached views are added.
			if (view.getParent() == null) {
				container.addView(view);
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is detached before destroyView sees it, which also makes it eligible for
			// obtainScrapView again.
			container.removeView((View) object);
			BasePicBrowseUI.this.destroyView(position, (View) object);
		}
	}

}
