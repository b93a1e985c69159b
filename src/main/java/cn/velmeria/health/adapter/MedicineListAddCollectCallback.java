/*
 * Runs after an add-collection request for one drug: when ret is 0 the drug id goes into the
 * adapter's collectedIds and the list redraws; any other ret changes nothing.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.manager.UserCollectionManager;

/**
 * The drug was collected: the row shows it as collected.
 */
class MedicineListAddCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final MedicineListAdapter adapter;
	private final DrugInfo drug;

	MedicineListAddCollectCallback(MedicineListAdapter adapter, DrugInfo drug) {
		this.adapter = adapter;
		this.drug = drug;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret == 0) {
			// Key and value are both the id; presence of the key is what the collect label checks.
			adapter.collectedIds.put(drug.getId(), drug.getId());
			adapter.notifyDataSetChanged();
		}
	}
}
