package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.doctor.DoctorManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The answer to the question sent from the ask screen: on success the ask tab reloads the latest
 * question (message 9), the success screen opens with the new topic and the ask screen closes; on
 * failure the user is told and may send again.
 */
class SubmitTopicCallback implements DoctorManager.OnAddTopicCallback {
	private final AskDoctorUI ui;
	private final String desc;

	SubmitTopicCallback(AskDoctorUI ui, String desc) {
		this.ui = ui;
		this.desc = desc;
	}

	@Override
	public void onAddTopicStateChanged(int state, int tid, String personalizedTradeTitle) {
		ui.submitting = false;
		ui.dismissUploadingDialog();
		if (state != 0) {
			ui.showToast(R.string.interview_ask_failed);
			return;
		}
		MessageSender.sendEmptyMessage(9);
		Intent intent = new Intent(ui, AddTopicSuccessUI.class);
		intent.putExtra(AddTopicSuccessUI.EXTRA_DATA_DOCOTOR_ID, ui.doctorId);
		intent.putExtra(AddTopicSuccessUI.EXTRA_DATA_TOPIC_DESC, desc);
		intent.putExtra(AddTopicSuccessUI.EXTRA_DATA_TOPIC_ID, tid);
		ui.startActivity(intent);
		ui.finish();
	}
}
