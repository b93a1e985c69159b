package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.OnCollectListener;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The doctor left the collection: the doctor is no longer kept locally, the screens hear message 14
 * with the doctor's id and the listener hears "cancelled" (or "failed").
 */
class DeleteCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final UserCollectionDoctorAdapter adapter;
	private final DoctorInfo info;
	private final UserCollectionDoctorAdapter.ViewHolder holder;

	DeleteCollectCallback(UserCollectionDoctorAdapter adapter, DoctorInfo info, UserCollectionDoctorAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret == 0) {
			DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().deleteOneDoctorInfo(PesLoginManager.getInstance().getUid(), info.getMemberId());
			MessageSender.send(14, info.getMemberId());
			if (adapter.listener != null) {
				adapter.listener.OnCollectChange(OnCollectListener.COLLECT_CANCLE_COLLECTION);
			}
		} else if (adapter.listener != null) {
			adapter.listener.OnCollectChange(OnCollectListener.COLLECT_COLLECTION_FAILD);
		}
	}
}
