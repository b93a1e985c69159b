/*
 * Handles the server's reply to collecting a doctor from a collected-doctor row. On success it
 * replaces the stored copy of that doctor for the signed-in user, then broadcasts the change, then
 * tells the listener. On failure it only tells the listener. The adapter's listener is read when
 * the reply arrives, so a listener set or cleared after the request still applies.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.OnCollectListener;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The doctor was collected again: the doctor is kept locally, the screens hear message 13 with the
 * doctor's id and the listener hears "collected" (or "failed").
 */
class AddCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final UserCollectionDoctorAdapter adapter;
	private final DoctorInfo info;
	private final UserCollectionInfo collectInfo;
	private final UserCollectionDoctorAdapter.ViewHolder holder;

	AddCollectCallback(UserCollectionDoctorAdapter adapter, DoctorInfo info, UserCollectionInfo collectInfo, UserCollectionDoctorAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.collectInfo = collectInfo;
		this.holder = holder;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		// Only 0 counts as success; any other code, negative or positive, takes the failure
		// branch.
		if (ret == 0) {
			// The uid is read when the reply arrives, so the row is written under whoever is
			// signed in at that moment.
			int uid = PesLoginManager.getInstance().getUid();
			// Deleting first and then adding replaces the row stored for this uid and member id
			// with the current info, rather than relying on the add to handle an existing row.
			DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().deleteOneDoctorInfo(uid, info.getMemberId());
			DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().addDoctorInfoToDB(uid, info);
			// The broadcast comes after the database write, so a screen reacting to message 13 can
			// already read the new row.
			MessageSender.send(13, info.getMemberId());
			if (adapter.listener != null) {
				adapter.listener.OnCollectChange(OnCollectListener.COLLECT_COLLECTION);
			}
		} else if (adapter.listener != null) {
			adapter.listener.OnCollectChange(OnCollectListener.COLLECT_COLLECTION_FAILD);
		}
	}
}
