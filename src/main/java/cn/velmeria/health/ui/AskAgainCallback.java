package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.doctor.DoctorManager;

/**
 * The answer to an ask-again: on success the input is cleared and the topic is loaded again so the
 * new question shows under its reply; otherwise the server's message (or a general one) is shown
 * and the text stays for another try.
 */
class AskAgainCallback implements DoctorManager.OnInquireCallback {
	private final TopicDetailUI ui;
	private final String content;

	AskAgainCallback(TopicDetailUI ui, String content) {
		this.ui = ui;
		this.content = content;
	}

	@Override
	public void OnInquireStateChanged(int state, String message) {
		ui.isAskingAgain = false;
		ui.dismissProgressDialog();
		if (state == 0) {
			ui.askAgainInput.setText("");
			DoctorManager.getInstance().getTopic("", ui.topicId, ui);
		} else {
			ui.askAgainInput.setText(content);
			if (message != null && message.length() > 0) {
				ui.showToast(message);
			} else {
				ui.showToast(R.string.ask_doctor_ask_again_fail);
			}
		}
	}
}
