package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.doctor.DoctorManager;
import cn.velmeria.health.preference.HealthPreferences;

/**
 * The answer to accepting a reply: on success today's accept count grows by one and the topic is
 * loaded again (its state and the accepted reply change); otherwise the screen says it failed.
 */
class AppraiseCallback implements DoctorManager.OnAppraiseCallback {
	private final TopicDetailUI ui;
	private final int index;

	AppraiseCallback(TopicDetailUI ui, int index) {
		this.ui = ui;
		this.index = index;
	}

	@Override
	public void OnAppraiseStateChanged(int state) {
		ui.isAccepting = false;
		ui.dismissProgressDialog();
		if (state == 0) {
			String key = "accept_doctor_reply_num_" + PesLoginManager.getInstance().getUid();
			HealthPreferences.setIntValue(key, HealthPreferences.getIntValue(key, 0) + 1);
			DoctorManager.getInstance().getTopic("", ui.topicId, ui);
		} else {
			ui.showToast(R.string.ask_doctor_accept_fail);
		}
	}
}
