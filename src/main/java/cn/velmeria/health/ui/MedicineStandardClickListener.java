package cn.velmeria.health.ui;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.drugs.DrugsManager;

import java.util.ArrayList;

/**
 * A standard (package size) chip was tapped: it takes the pressed style, the other chips the plain
 * one, and the sale points of that standard's medicine are asked for.
 */
class MedicineStandardClickListener implements View.OnClickListener {
	private final MedicineSalePointsUI ui;
	private final int index;
	private final ArrayList<Integer> standardIds;

	MedicineStandardClickListener(MedicineSalePointsUI ui, int index, ArrayList<Integer> standardIds) {
		this.ui = ui;
		this.index = index;
		this.standardIds = standardIds;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ui.standardViews.size(); i++) {
			ui.standardViews.get(i).setBackgroundResource(i == index ? R.drawable.bg_medicine_item_pressed : R.drawable.bg_medicine_item);
		}
		DrugsManager.getInstance().getDrugPrice(standardIds.get(index), ui);
	}
}
