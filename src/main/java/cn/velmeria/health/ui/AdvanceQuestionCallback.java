package cn.velmeria.health.ui;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.doctor.DoctorManager;

/**
 * The advanced ask from the ask result screen: on success the screen turns into the advanced-ask
 * result (its title, the count left) and the VIP information is read again; otherwise it says the
 * ask failed.
 */
class AdvanceQuestionCallback implements DoctorManager.OnAdvanceQuestionCallback {
	private final AddTopicSuccessUI ui;

	AdvanceQuestionCallback(AddTopicSuccessUI ui) {
		this.ui = ui;
	}

	@Override
	public void onAdvanceQuestionStateChanged(int errorCode) {
		ui.dismissUploadingDialog();
		if (errorCode == 0) {
			ui.actionBar.setTitleText(R.string.ask_doctor_advanced_ask_success);
			ui.advancedAskLayout.setVisibility(View.GONE);
			int left = ui.vipInfo == null ? 0 : Math.max(0, ui.vipInfo.getAdvQuestionNumber() - 1);
			ui.tipTv.setText(String.format(ui.advancedAskTipFormat, left));
			ui.sendBroadcast(new Intent("com.health.action.reload.vip.info"));
		} else {
			ui.showToast(R.string.ask_doctor_advanced_ask_fail);
		}
	}
}
