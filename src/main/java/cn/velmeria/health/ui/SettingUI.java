/*
 * Shows the settings screen: it opens four sub-screens from rows in its layout and labels the
 * installed version, with a marker shown only when VersionManager reports a newer version than the
 * client's. onCreate inflates the layout, binds views and click handling, then fills the version
 * row; the view fields must be bound before showVersion uses them.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.debug.DebugActivity;
import cn.velmeria.health.manager.VersionManager;

/***
 * 设置界面
 */
public class SettingUI extends BaseActivity implements View.OnClickListener {

    private TextView currentVersionView;
    private ImageView newVersionImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        showVersion();
    }

    private void initViews() {
        currentVersionView = (TextView) findViewById(R.id.current_version_text);
        newVersionImage = (ImageView) findViewById(R.id.setting_have_new_version);
        findViewById(R.id.activity_suggestions_layout).setOnClickListener(this);
        findViewById(R.id.activity_check_updates_layout).setOnClickListener(this);
        findViewById(R.id.activity_contact_us_layout).setOnClickListener(this);
        findViewById(R.id.activity_statement_layout).setOnClickListener(this);
        // Hides the debug row each time this screen is created.
        findViewById(R.id.debug_layout).setVisibility(View.GONE);
    }

    /**
     * Public with a single View parameter, the shape Android requires for a handler named in a
     * layout's onClick attribute; it opens DebugActivity through the base class helper.
     */
    public void onDebugClick(View view) {
        startActivity(DebugActivity.class);
    }

    /**
     * 显示版本信息，如果已经是最新版本，不显示红点
     */
    private void showVersion() {
        int clientVersion = VersionManager.getClientVersion();
        int newVersion = VersionManager.getNewVersion();
        String versionString = "";
        // Both branches set the same label and differ only in the marker. For example client 5
        // with new 7 shows the marker, while 7 with 7, or 8 with 7, hides it, since equal or
        // higher counts as up to date.
        if (clientVersion >= newVersion) {
            versionString = getResources().getString(R.string.set_client_current_version) + VersionManager
                    .shiftVersion("", clientVersion);
            currentVersionView.setText(versionString);
            newVersionImage.setVisibility(View.GONE);
        } else {
            versionString = getResources().getString(R.string.set_client_current_version) + VersionManager
                    .shiftVersion("", clientVersion);
            currentVersionView.setText(versionString);
            newVersionImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Stays null for any view id not listed below, so a tap from any other view starts
        // nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.activity_suggestions_layout:// 意见回馈
                intent = new Intent(this, SuggestionSendBackUI.class);
                break;
            case R.id.activity_check_updates_layout:// 检查更新
                intent = new Intent(this, CheckUpdateUI.class);
                break;
            case R.id.activity_contact_us_layout:// 联系我们
                intent = new Intent(this, ContactUSUI.class);
                break;
            case R.id.activity_statement_layout:// 免责声明
                intent = new Intent(this, StatementUI.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }

    }

}
