package cn.velmeria.health.customView;

import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The answer to removing the doctor from the collections: on success the doctor leaves the local collected-doctor table, the header shows the collect text again and every screen hears of it (message 14 with the doctor's id); the user sees the outcome.
 */
class CancelCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final DoctorDetailHeader header;

	CancelCollectCallback(DoctorDetailHeader header) {
		this.header = header;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret != 0) {
			Toast.makeText(header.context, R.string.cancle_collect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		int memberId = header.doctorInfo.getMemberId();
		DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().deleteOneDoctorInfo(PesLoginManager.getInstance().getUid(), memberId);
		header.collectedIds.delete(memberId);
		header.collectText.setTextColor(header.context.getResources().getColor(R.color.bg_text_color_normal));
		header.collectText.setText(R.string.ask_doctor_collect);
		MessageSender.send(14, memberId);
		Toast.makeText(header.context, R.string.cancle_collect_success, Toast.LENGTH_SHORT).show();
	}
}
