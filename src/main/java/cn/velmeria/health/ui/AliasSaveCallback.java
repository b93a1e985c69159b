package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.UserPropertyManger;

/**
 * The new name was saved: it goes back to SettingPersonalInfoUI under the nickname key (request
 * code 4) and the screen closes; a failure shows a toast and keeps the screen.
 */
class AliasSaveCallback implements UserPropertyManger.OnSaveUserPropertiesCallback {
	private final SettingAliasUI ui;
	private final String alias;

	AliasSaveCallback(SettingAliasUI ui, String alias) {
		this.ui = ui;
		this.alias = alias;
	}

	@Override
	public void onSaveUserPropertiesStateChanged(int state) {
		ui.dismissUploadingDialog();
		if (state == 0) {
			ui.showToast(R.string.set_userpropeties_success);
			Intent intent = new Intent();
			intent.putExtra(SettingPersonalInfoUI.EXTRADATA_KEY_SETNICKNAME, alias);
			ui.setResult(SettingPersonalInfoUI.REQUESTCODE_SETNICKNAME, intent);
			ui.finish();
		} else {
			ui.showToast(R.string.set_userpropeties_failed);
		}
	}
}
