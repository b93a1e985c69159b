/*
 * Shows the pending new version held by the version manager: its name, its package size and its
 * feature text. The screen closes at once when the manager has no version. The size value is
 * divided by 1024 twice and shown with two decimals plus MB, so 5242880 shows as 5.00MB. Either
 * button closes the screen with a fade, and the update button first hands the package URL to
 * whichever app handles viewing it.
 */
package cn.velmeria.health.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.version.NewVersionInfo;
import cn.velmeria.health.manager.version.NewVersionManager;

/**
 * 新版本提示：版本号、大小和更新内容；“立即更新”下载安装包，“以后再说”关闭
 */
public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {

    @HApplication.Manager
    private NewVersionManager newVersionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        // Without a pending version there is nothing to show, so the screen finishes before any
        // view is filled.
        NewVersionInfo info = newVersionManager.getNewVersionInfo();
        if (info == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.version_update_name)).setText(getString(R.string.newversion) + info.getVersionName());
        ((TextView) findViewById(R.id.version_update_size)).setText(getString(R.string.packagesize)
                + String.format("%.2f", info.getSize() / (float) 1024 / 1024) + "MB");
        ((TextView) findViewById(R.id.version_update_feature)).setText(info.getFeature());
        findViewById(R.id.version_update_now).setOnClickListener(this);
        findViewById(R.id.version_update_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.version_update_now) {
            NewVersionInfo info = newVersionManager.getNewVersionInfo();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getApkUrl())));
        }
        // Reached from both buttons, so the later button only closes; the fade replaces the
        // default exit animation and has to follow finish to apply to it.
        finish();
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }
}
