package cn.velmeria.health.ui;

import android.view.View;
import android.widget.ScrollView;

import cn.velmeria.health.customView.ResizeLayout;

/**
 * Watches the hand-input screen's root for size changes. The tallest height seen is kept; a smaller
 * height means the soft keyboard is up, so the form is scrolled to its bottom to keep the input and
 * the save button in view.
 */
class HandInputResizeListener implements ResizeLayout.OnResizeLayoutSizeChangedListener {
	private final HandInputMeasureUI ui;
	private int tallestHeight = -1;

	HandInputResizeListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onResizeLayoutSizeChanged() {
		final int currentHeight = ui.resizeLayout.getHeight();
		if (tallestHeight == -1) {
			tallestHeight = currentHeight;
		}
		if (tallestHeight > currentHeight) {
			final ScrollView scroll = ui.scrollView;
			final View container = ui.container;
			// Posted so that the scroll runs after this layout pass, with the new heights measured.
			ui.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (scroll == null || container == null) {
						return;
					}
					int offsetY = container.getMeasuredHeight() - scroll.getHeight();
					if (offsetY < 0) {
						offsetY = 0;
					}
					scroll.smoothScrollTo(0, offsetY);
				}
			}, 0);
		}
		if (tallestHeight < currentHeight) {
			tallestHeight = currentHeight;
		}
	}
}
