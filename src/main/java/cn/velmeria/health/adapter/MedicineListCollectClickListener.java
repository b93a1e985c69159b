package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.entity.DrugInfo;

/**
 * The collect label of a medicine list row: removes the drug from the collection when it is
 * collected, collects it otherwise.
 */
class MedicineListCollectClickListener implements View.OnClickListener {
	private final MedicineListAdapter adapter;
	private final DrugInfo drug;

	MedicineListCollectClickListener(MedicineListAdapter adapter, DrugInfo drug) {
		this.adapter = adapter;
		this.drug = drug;
	}

	@Override
	public void onClick(View v) {
		if (adapter.collectedIds.indexOfKey(drug.getId()) >= 0) {
			adapter.removeCollect(drug);
		} else {
			adapter.addCollect(drug);
		}
	}
}
