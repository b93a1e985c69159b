package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.customView.HActionBar;

/**
 * The medicine search bar: back (8) closes the screen; the scan icon (16) opens the code scanner
 * for medicine codes (code type 0).
 */
class MedicineSearchActionBarListener implements HActionBar.OnActionBarClickListerner {
	private final MedicineSearchUI ui;

	MedicineSearchActionBarListener(MedicineSearchUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean onActionBarClickListener(int id) {
		switch (id) {
		case HActionBar.FUNCTION_BACK:
			ui.finish();
			break;
		case HActionBar.FUNCTION_RIGHT_ICON:
			Intent intent = new Intent(ui, SweepUI.class);
			intent.putExtra(SweepUI.EXTRA_KEY_CODE_TYPE, 0);
			ui.startActivity(intent);
			break;
		default:
			break;
		}
		return false;
	}
}
