/*
 * Last step of the guide overlay: a tap removes guide view 2, after the first two steps already
 * removed views 0 and 1.
 */
package cn.velmeria.health.ui;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 主界面首次启动引导层第三步：点击后关闭引导层
 */
class GuideStep3ClickListener implements View.OnClickListener {
	private final TabMainUI tabMainUI;
	private final FrameLayout rootView;
	private final List<View> guides;

	GuideStep3ClickListener(TabMainUI tabMainUI, FrameLayout rootView, List<View> guides) {
		this.tabMainUI = tabMainUI;
		this.rootView = rootView;
		this.guides = guides;
	}

	@Override
	public void onClick(View v) {
		// Nothing is added here, so the guide sequence ends.
		rootView.removeView(guides.get(2));
	}
}
