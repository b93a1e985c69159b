/*
 * Handles the server's reply to collecting a drug from a collected-drug row. Success broadcasts
 * the drug id and tells the listener; any other code only reports failure. Unlike the doctor
 * version, it writes nothing to the local database.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.OnCollectListener;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The drug was collected again: the screens hear message 11 with the drug's id, the listener
 * hears "collected" (or "failed").
 */
class AddDrugCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final UserCollectionDrugAdapter adapter;
	private final DrugInfo info;
	private final UserCollectionInfo collectInfo;
	private final UserCollectionDrugAdapter.ViewHolder holder;

	AddDrugCollectCallback(UserCollectionDrugAdapter adapter, DrugInfo info, UserCollectionInfo collectInfo, UserCollectionDrugAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.collectInfo = collectInfo;
		this.holder = holder;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		// Only 0 is success. If no listener is set, the outcome goes unreported, but on success
		// the broadcast is still sent.
		if (ret == 0) {
			MessageSender.send(11, info.getId());
			if (adapter.listener != null) {
				adapter.listener.OnCollectChange(OnCollectListener.COLLECT_COLLECTION);
			}
		} else if (adapter.listener != null) {
			adapter.listener.OnCollectChange(OnCollectListener.COLLECT_COLLECTION_FAILD);
		}
	}
}
