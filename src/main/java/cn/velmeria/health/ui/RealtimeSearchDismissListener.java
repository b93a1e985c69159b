package cn.velmeria.health.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * The real-time search dialog closed: the search input it covered shows again.
 */
class RealtimeSearchDismissListener implements DialogInterface.OnDismissListener {
	private final MedicineSearchUI ui;

	RealtimeSearchDismissListener(MedicineSearchUI ui) {
		this.ui = ui;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		ui.hotWordSearchLayout.setVisibility(View.VISIBLE);
	}
}
