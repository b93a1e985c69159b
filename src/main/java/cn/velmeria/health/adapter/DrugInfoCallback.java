/*
 * Receives the server's drug lookup for one collected-drug row and binds the returned drug into
 * the holder captured when the request was made.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.GetDrugsManager;

/**
 * A collected drug that was not known locally came from the server: its row is filled.
 */
class DrugInfoCallback implements GetDrugsManager.onGetDrugInfo {
	private final UserCollectionDrugAdapter adapter;
	private final UserCollectionDrugAdapter.ViewHolder holder;
	private final UserCollectionInfo collectInfo;

	DrugInfoCallback(UserCollectionDrugAdapter adapter, UserCollectionDrugAdapter.ViewHolder holder, UserCollectionInfo collectInfo) {
		this.adapter = adapter;
		this.holder = holder;
		this.collectInfo = collectInfo;
	}

	@Override
	public void onDrugInfoChangeChange(int code, DrugInfo info) {
		// A nonzero code or a null drug is dropped silently and the row stays unbound. Unlike the
		// doctor lookup, nothing is stored or cached here.
		if (code == 0 && info != null) {
			adapter.bindView(holder, info, collectInfo);
		}
	}
}
