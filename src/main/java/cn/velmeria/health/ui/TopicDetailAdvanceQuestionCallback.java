package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.doctor.DoctorManager;

/**
 * The advanced ask of the shown topic: on success the topic is marked advanced and the VIP count is
 * read again; otherwise the screen says it failed.
 */
class TopicDetailAdvanceQuestionCallback implements DoctorManager.OnAdvanceQuestionCallback {
	private final TopicDetailUI ui;

	TopicDetailAdvanceQuestionCallback(TopicDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public void onAdvanceQuestionStateChanged(int errorCode) {
		ui.dismissProgressDialog();
		if (errorCode == 0) {
			ui.advanceTopicIcon.setVisibility(android.view.View.VISIBLE);
			ui.showToast(R.string.ask_doctor_advanced_ask_success);
			ui.sendBroadcast(new Intent("com.health.action.reload.vip.info"));
		} else {
			ui.showToast(R.string.ask_doctor_advanced_ask_fail);
		}
	}
}
