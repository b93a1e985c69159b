package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The answer to removing a listed doctor from the collections: on success the doctor leaves the local collected-doctor table and every screen hears of it (message 14 with the doctor's id, which also updates the list); the user sees the outcome.
 */
class RemoveCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final DoctorListUI ui;
	private final DoctorInfo doctorInfo;

	RemoveCollectCallback(DoctorListUI ui, DoctorInfo doctorInfo) {
		this.ui = ui;
		this.doctorInfo = doctorInfo;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret != 0) {
			ui.showToast(R.string.cancle_collect_fail);
			return;
		}
		DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().deleteOneDoctorInfo(PesLoginManager.getInstance().getUid(), doctorInfo.getMemberId());
		MessageSender.send(14, doctorInfo.getMemberId());
		ui.showToast(R.string.cancle_collect_success);
	}
}
