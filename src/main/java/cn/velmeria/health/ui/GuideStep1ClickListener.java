/*
 * First step of a three-view guide overlay: a tap swaps guide view 0 for view 1 in the root frame.
 */
package cn.velmeria.health.ui;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 主界面首次启动引导层第1步：点击后显示下一步
 */
class GuideStep1ClickListener implements View.OnClickListener {
	private final TabMainUI tabMainUI;
	private final FrameLayout rootView;
	private final List<View> guides;

	GuideStep1ClickListener(TabMainUI tabMainUI, FrameLayout rootView, List<View> guides) {
		this.tabMainUI = tabMainUI;
		this.rootView = rootView;
		this.guides = guides;
	}

	@Override
	public void onClick(View v) {
		// Removing before adding keeps one guide view in the frame at a time.
		rootView.removeView(guides.get(0));
		rootView.addView(guides.get(1));
	}
}
