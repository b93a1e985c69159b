package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.account.UserPropertyManger;

/**
 * The card of the user who has already bound the device: their name is shown.
 */
class BusinessCardCallback implements UserPropertyManger.OnGetBusinessCardCallBack {
	private final DeviceTakenUI ui;

	BusinessCardCallback(DeviceTakenUI ui) {
		this.ui = ui;
	}

	@Override
	public void onTimeout(int userId) {
	}

	@Override
	public void onGetBusinessCardStateChanged(int code, BusinessCard card) {
		if (code == 0 && card != null) {
			ui.userNameTextView.setText(card.getName());
		}
	}
}
