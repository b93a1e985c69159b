package cn.velmeria.health.adapter;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.ui.home.medicinal.MedicinalDetailsUI;

/**
 * A drug row: opens the drug's details.
 */
class DrugItemClickListener implements View.OnClickListener {
	private final UserCollectionDrugAdapter adapter;
	private final DrugInfo info;

	DrugItemClickListener(UserCollectionDrugAdapter adapter, DrugInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, MedicinalDetailsUI.class);
		intent.putExtra("cn.velmeria.health.ui.extra_data_key_medicine_info", info);
		adapter.context.startActivity(intent);
	}
}
