/*
 * Starts the medicine details screen for a collected drug, passing its DrugInfo.
 */
package cn.velmeria.health.adapter;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.DrugInfo;

/**
 * A drug row: opens the drug's details.
 */
class DrugItemClickListener implements View.OnClickListener {
	/** The drug details screen of the medicine part (ui.home.medicinal). */
	private static final Class<?> MEDICINAL_DETAILS_UI = cn.velmeria.health.ui.home.medicinal.MedicinalDetailsUI.class;

	private final UserCollectionDrugAdapter adapter;
	private final DrugInfo info;

	DrugItemClickListener(UserCollectionDrugAdapter adapter, DrugInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Calling setClass on an empty intent gives the same explicit intent as the two-argument
		// constructor.
		intent.setClass(adapter.context, MEDICINAL_DETAILS_UI);
		// The full DrugInfo goes under this literal key, so the details screen must read this
		// exact key.
		intent.putExtra("cn.velmeria.health.ui.extra_data_key_medicine_info", info);
		adapter.context.startActivity(intent);
	}
}
