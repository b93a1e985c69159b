package cn.velmeria.health.ui;

import android.view.ViewTreeObserver;

/**
 * Runs UmengBaseUI's initController once, just before the screen is first drawn.
 */
class InitPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private final UmengBaseUI ui;

	InitPreDrawListener(UmengBaseUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean onPreDraw() {
		ui.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
		ui.initController();
		return true;
	}
}
