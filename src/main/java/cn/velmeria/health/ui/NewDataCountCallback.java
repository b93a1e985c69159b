package cn.velmeria.health.ui;

import android.view.View;

import cn.velmeria.health.manager.NewDataManager;

/**
 * The count of new readings not shown yet: a nonzero count shows the "n new" bar; zero leaves the
 * layouts as they are.
 */
class NewDataCountCallback implements NewDataManager.IOnGetNewDataCountCallback {
	private final NewDataUI ui;

	NewDataCountCallback(NewDataUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetNewDataCountStateChanged(int count) {
		if (count != 0) {
			ui.newDataLayout.setVisibility(View.VISIBLE);
			ui.connectFailedLayout.setVisibility(View.GONE);
			ui.newDataContainerLayout.setVisibility(View.VISIBLE);
			ui.newDataCountText.setText(String.format(ui.newDataFormat, count));
		}
	}
}
