/*
 * Shows the installed version and whether a newer one exists, and lets the user start the update
 * flow. The label and button state are set once from VersionManager when the views are built. A
 * later message with code 4 can switch the screen to the new-version state. The button passes this
 * Activity to VersionManager.startVersion as both the context and the cancel callback.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.VersionManager;

/**
 * 检查更新页面 Activity
 */
public class CheckUpdateUI extends BaseActivity implements View.OnClickListener, VersionManager.IonCancleClick {
	private final String tag = "CheckUpdateUI";
	private Button checkButton;// 检查更新按钮
	private TextView versionText;// 版本号显示
	private ImageView newVersionIcon;	// 是否有新版本提示图标

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case 4:	// 显示新版本提示
			newVersionIcon.setVisibility(View.VISIBLE);
			checkButton.setText(getResources().getString(R.string.new_version));
			break;
		default:break;
			
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_update);
		initViews();
	}

	private void initViews() {
		checkButton = (Button) findViewById(R.id.setting_check_updatebtn);
		versionText = (TextView) findViewById(R.id.checkupdate_clientversion_text);
		newVersionIcon = (ImageView) findViewById(R.id.is_have_new_version);
		
        // The label is "V", then the converted client version, then the version suffix string.
        String newVersionName = VersionManager.shiftVersion("", VersionManager.getClientVersion());
        versionText.setText("V" + newVersionName + getResources().getString(R.string.version));
		
		// When the client is at or above the newest version, the button is disabled, so a click
		// can't reach startUpdateCheck.
		if (VersionManager.getClientVersion() >= VersionManager.getNewVersion()) {
			checkButton.setEnabled(false);
			newVersionIcon.setVisibility(View.GONE);
			checkButton.setText(getResources().getString(R.string.set_already_newest_edition));
		} else {
			checkButton.setEnabled(true);
			newVersionIcon.setVisibility(View.VISIBLE);
			checkButton.setText(getResources().getString(R.string.set_new_is_need_update));
		}
		checkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_check_updatebtn:
			startUpdateCheck();
			break;
		default:break;
		}
	}
	
	/**开始检查更新*/
	private void startUpdateCheck(){
		// startVersion runs for any client older than the newest version, whether or not it is
		// also below the server limit; otherwise nothing happens.
		if (VersionManager.getClientVersion() < VersionManager.getNewVersion()) {
			if(VersionManager.getClientVersion() < MemoryDataManager.getServerLimitVersion()){
				VersionManager.startVersion(this, this);
			}else if (VersionManager.getClientVersion() < VersionManager.getNewVersion()){
				VersionManager.startVersion(this, this);
			}
		}
	}
	@Override
	public void onCancleClick() {
	}
}
