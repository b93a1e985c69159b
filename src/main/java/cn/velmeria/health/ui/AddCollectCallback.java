package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The answer to adding a listed doctor to the collections: on success the doctor is kept in the local collected-doctor table and every screen hears of it (message 13 with the doctor's id, which also updates the list); the user sees the outcome.
 */
class AddCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final DoctorListUI ui;
	private final DoctorInfo doctorInfo;

	AddCollectCallback(DoctorListUI ui, DoctorInfo doctorInfo) {
		this.ui = ui;
		this.doctorInfo = doctorInfo;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret != 0) {
			ui.showToast(R.string.collect_fail);
			return;
		}
		DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().addDoctorInfoToDB(PesLoginManager.getInstance().getUid(), doctorInfo);
		MessageSender.send(13, doctorInfo.getMemberId());
		ui.showToast(R.string.collect_success);
	}
}
