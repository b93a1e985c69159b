package cn.velmeria.health.customView;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detection for the picture browser: like the platform's ScaleGestureDetector (which does
 * the tracking), but onScale also gets the pinch's focus point.
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScale(ScaleGestureDetector detector, float focusX, float focusY);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final android.view.ScaleGestureDetector detector;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		detector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScale(android.view.ScaleGestureDetector d) {
						return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
					}

					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector d) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * How much the pinch has grown or shrunk since the last onScale, e.g. 1.2 for 20 % wider.
	 */
	public float getScaleFactor() {
		return detector.getScaleFactor();
	}

	public boolean isInProgress() {
		return detector.isInProgress();
	}
}
