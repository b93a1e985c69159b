package cn.velmeria.health.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cn.velmeria.health.customView.ImageViewTouch;

/**
 * Touches on the picture pager: pinches zoom, drags and flings pan the current picture, and the
 * pager itself only gets the touch (to turn the page) while no pinch is under way and the picture
 * is not wider than the screen on both sides, so a zoomed picture pans before the page turns.
 */
class PicBrowseTouchListener implements View.OnTouchListener {

	private final BasePicBrowseUI ui;

	PicBrowseTouchListener(BasePicBrowseUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!ui.isScaling && !ui.isPageScrolling) {
			ui.gestureDetector.onTouchEvent(event);
		}
		if (ui.scaleDetector != null && !ui.isPageScrolling) {
			ui.scaleDetector.onTouchEvent(event);
		}

		ImageViewTouch imageView = ui.getPageImageView(ui.getCurrentItem());
		if (!ui.isScaling) {
			boolean pictureOverflows = false;
			if (imageView != null && imageView.mBitmapDisplayed.getBitmap() != null) {
				Matrix m = imageView.getImageViewMatrix();
				RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(),
						imageView.mBitmapDisplayed.getBitmap().getHeight());
				m.mapRect(rect);
				pictureOverflows = rect.right > imageView.getWidth() + 0.1f && rect.left < -0.1f;
			}
			if (!pictureOverflows) {
				try {
					ui.viewPager.onTouchEvent(event);
				} catch (IllegalArgumentException e) {
					// a pointer index the pager lost track of during a pinch
				}
			}
		}
		return true;
	}
}
