package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.UserPropertyManger;

/**
 * Result of saving the alias: success returns the alias to the caller (result 4) and closes the
 * screen; a failure shows a message.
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
			intent.putExtra("cn.velmeria.health.ui.extradata_key_setnickname", alias);
			ui.setResult(4, intent);
			ui.finish();
		} else {
			ui.showToast(R.string.set_userpropeties_failed);
		}
	}
}
