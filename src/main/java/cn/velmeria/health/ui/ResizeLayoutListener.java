package cn.velmeria.health.ui;

import android.view.View;

import cn.velmeria.health.customView.ResizeLayout;

/**
 * Login screen: when the soft keyboard changes the layout size, the mask above the scroll view is
 * shown while the layout is smaller than its first size, and the form scrolls to the bottom.
 */
class ResizeLayoutListener implements ResizeLayout.OnResizeLayoutSizeChangedListener {
	private final AccountLoginUI ui;

	ResizeLayoutListener(AccountLoginUI ui) {
		this.ui = ui;
	}

	@Override
	public void onResizeLayoutSizeChanged() {
		int width = ui.resizeLayout.getWidth();
		int height = ui.resizeLayout.getHeight();
		if (ui.resizeHeight == 0 || height > ui.resizeHeight) {
			ui.resizeWidth = width;
			ui.resizeHeight = height;
		}
		boolean keyboardShown = height < ui.resizeHeight;
		if (ui.maskView != null) {
			ui.maskView.setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
		}
		if (keyboardShown) {
			ui.scrollView.post(new Runnable() {
				@Override
				public void run() {
					ui.scrollView.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
	}
}
