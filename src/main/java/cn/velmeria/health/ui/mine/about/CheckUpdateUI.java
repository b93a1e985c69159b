/*
 * Shows the installed client version and a check-update button whose state comes from the injected
 * version manager. The button is filled once in onCreate. Tapping it opens the version update
 * screen with a fade transition.
 */
package cn.velmeria.health.ui.mine.about;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.VersionManager;
import cn.velmeria.health.manager.version.NewVersionManager;
import cn.velmeria.health.ui.mine.VersionUpdateActivity;

/**
 * 软件版本检查更新
 */
public class CheckUpdateUI extends BaseActivity implements View.OnClickListener {
	@HApplication.Manager
	private NewVersionManager versionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_update);
		refreshUpdateButton();
	}

	/**
	 * 填充检测更新按钮信息
	 */
	private void refreshUpdateButton() {
		Button button = (Button) findViewById(R.id.setting_check_updatebtn);
		TextView textView = (TextView) findViewById(R.id.checkupdate_clientversion_text);
		// The displayed version is the result of VersionManager.shiftVersion applied to the client
		// version, prefixed with "V".
		textView.setText("V" + VersionManager.shiftVersion("", VersionManager.getClientVersion()));
		// State 0 disables the button and shows the up-to-date string. Any other state enables it,
		// and a new version name replaces the layout's button text only when version info is
		// present.
		if (versionManager.getVersionState() == 0) {
			button.setEnabled(false);
			button.setText(getResources().getString(R.string.set_already_newest_edition));
		} else {
			button.setEnabled(true);
			if (versionManager.getNewVersionInfo() != null) {
				button.setText("新版本: V" + versionManager.getNewVersionInfo().getVersionName());
			}
		}
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_check_updatebtn) {
			startActivity(VersionUpdateActivity.class);
			overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
		}
	}
}
