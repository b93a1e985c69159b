package cn.velmeria.health.customView;

import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The answer to adding the doctor to the collections: on success the doctor is kept in the local collected-doctor table, the header shows the cancel text in green and every screen hears of it (message 13 with the doctor's id); the user sees the outcome.
 */
class AddCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final DoctorDetailHeader header;

	AddCollectCallback(DoctorDetailHeader header) {
		this.header = header;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret != 0) {
			Toast.makeText(header.context, R.string.collect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		int memberId = header.doctorInfo.getMemberId();
		DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().addDoctorInfoToDB(PesLoginManager.getInstance().getUid(), header.doctorInfo);
		header.collectedIds.put(memberId, memberId);
		header.collectText.setTextColor(header.context.getResources().getColor(R.color.bg_bottom_tab_green));
		header.collectText.setText(R.string.search_medicine_cancle_collect);
		MessageSender.send(13, memberId);
		Toast.makeText(header.context, R.string.collect_success, Toast.LENGTH_SHORT).show();
	}
}
