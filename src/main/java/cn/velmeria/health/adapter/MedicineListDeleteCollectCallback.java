/*
 * Runs after a remove-collection request for one drug: when ret is 0 the drug id leaves the
 * adapter's collectedIds and the list redraws; any other ret leaves the row collected.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.manager.UserCollectionManager;

/**
 * The drug left the collection: the row shows it as not collected.
 */
class MedicineListDeleteCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final MedicineListAdapter adapter;
	private final DrugInfo drug;

	MedicineListDeleteCollectCallback(MedicineListAdapter adapter, DrugInfo drug) {
		this.adapter = adapter;
		this.drug = drug;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret == 0) {
			adapter.collectedIds.remove(drug.getId());
			adapter.notifyDataSetChanged();
		}
	}
}
