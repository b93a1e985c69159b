package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.UserCollectionInfo;

/**
 * The collect button of a drug row: removes the drug from the collection when it is collected,
 * collects it again otherwise.
 */
class DrugCollectClickListener implements View.OnClickListener {
	private final UserCollectionDrugAdapter adapter;
	private final DrugInfo info;
	private final UserCollectionDrugAdapter.ViewHolder holder;
	private final UserCollectionInfo collectInfo;

	DrugCollectClickListener(UserCollectionDrugAdapter adapter, DrugInfo info, UserCollectionDrugAdapter.ViewHolder holder, UserCollectionInfo collectInfo) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
		this.collectInfo = collectInfo;
	}

	@Override
	public void onClick(View v) {
		if (adapter.collectData != null && adapter.collectData.indexOfKey(info.getId()) >= 0) {
			adapter.deleteCollect(holder, info);
		} else {
			adapter.addCollect(holder, info, collectInfo);
		}
	}
}
