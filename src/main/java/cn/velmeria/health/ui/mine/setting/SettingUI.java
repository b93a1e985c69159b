/*
 * Settings screen that routes every row click through one onClick switch. Cases that only need a
 * new screen set an intent that is started once at the end; the others leave it null and do their
 * own work. That work is a logout or cache-clear confirmation dialog, a login redirect, or the app
 * store page. On creation, the logout entry is shown only when the user is logged in, the debug
 * entry is hidden, and the client version is shown with a new-version badge that depends on
 * NewVersionManager's state. Clearing the cache empties the cache, SD and image-loader stores
 * inside a MyAsyncTask, then dismisses the progress dialog, shows a toast and re-initialises
 * SdManager.
 */
package cn.velmeria.health.ui.mine.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.debug.DebugActivity;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.VersionManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.manager.executor.AsyncResult;
import cn.velmeria.health.manager.executor.MyAsyncTask;
import cn.velmeria.health.manager.version.NewVersionManager;
import cn.velmeria.health.ui.mine.about.CheckUpdateUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.MarketUtils;
import cn.velmeria.health.util.OnResultListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.DiskCacheImageLoader;
import cn.velmeria.health.view.imageloader.ImageLoader;

public class SettingUI extends BaseActivity implements View.OnClickListener {

	// 控件相关
	// 退出登录
	@FindViewById(R.id.tv_quit_login)
	private TextView quitLoginText;
	// 账户设置
	@FindViewById(R.id.rl_account_set)
	private RelativeLayout accountSetLayout;
	// 清除缓存
	@FindViewById(R.id.rl_clear_cache)
	private RelativeLayout clearCacheLayout;
	// debug
	@FindViewById(R.id.tv_debug)
	private TextView debugText;
	// 检查更新
	@FindViewById(R.id.rl_updates_layout)
	private RelativeLayout updatesLayout;
	// 当前版本
 	@FindViewById(R.id.current_version_text)
	private TextView currentVersionText;
	// 有新版本图片
 	@FindViewById(R.id.setting_have_new_version)
	private ImageView newVersionImage;
	// 好评
	@FindViewById(R.id.rl_praise_layout)
	private RelativeLayout praiseLayout;
	// 关于我们
	@FindViewById(R.id.rl_about_us)
	private RelativeLayout aboutUsLayout;

	// manager
	@HApplication.Manager
	private NewVersionManager newVersionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the window background, so the layout itself paints the screen.
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_settings);
		ViewInjecter.inject(this);
		updateLoginVisibility();
		showCurrentVersion();
		bindClickListeners();
	}

	private void updateLoginVisibility() {
		// The logout entry is hidden while login is still needed. The debug entry is hidden here
		// in every case.
		quitLoginText.setVisibility(getManager(PesUserManager.class).isNeedLogin() ? View.GONE : View.VISIBLE);
		debugText.setVisibility(View.GONE);
	}

	/**
	 * 显示版本信息
	 */
	private void showCurrentVersion() {
		// State 0 shows the version text and hides the badge. Any other state shows the version
		// text and the new-version badge.
		if (newVersionManager.getVersionState() == 0) {
			// Both branches build the same version label; only the badge visibility differs.
			String versionText = getResources().getString(R.string.set_client_current_version) + VersionManager.shiftVersion("", VersionManager.getClientVersion());
			currentVersionText.setText(versionText);
			newVersionImage.setVisibility(View.GONE);
		} else {
			currentVersionText.setText(getResources().getString(R.string.set_client_current_version) + VersionManager.shiftVersion("", VersionManager.getClientVersion()));
			newVersionImage.setVisibility(View.VISIBLE);
		}
	}

	private void bindClickListeners() {
		updatesLayout.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		quitLoginText.setOnClickListener(this);
		accountSetLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		debugText.setOnClickListener(this);
	}

	// 注销提示
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(R.string.fragment_mine_setting_quit_account));
		builder.setMessage(getString(R.string.fragment_mint_setting_quit_account_tips));
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.set_userpropeties_logout), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// The progress dialog stays up until logout reports back. The callback ignores
				// resultCode, so any result dismisses it and closes this screen.
				getActivity().showIndeterminateProgressDialog();
				getManager(PesUserManager.class).logout(new OnResultListener<Void>() {

					@Override
					public void onResult(int resultCode, Void data) {
						getActivity().dismissIndeterminateProgressDialog();
						dialog.dismiss();
						finish();
					}
				});

			}
		});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Cases that act on their own leave intent null, so the launch after the switch only
		// starts the screens chosen here. An unmatched id also leaves it null and does nothing.
		switch (v.getId()) {
			case R.id.rl_updates_layout:// 检查更新
				intent = new Intent(this, CheckUpdateUI.class);
				break;
			case R.id.rl_praise_layout:// 好评
                intent = MarketUtils.getIntent(getContext());
                // The store intent is started here only when MarketUtils.judge accepts it. It is
                // then reset to null so the shared launch below does not start it a second time.
                if (MarketUtils.judge(getContext(), intent)) {
                    startActivity(intent);
                }
                intent = null;
				break;
			case R.id.rl_about_us:
				intent = new Intent(this, AboutUI.class);
				break;
			case R.id.tv_quit_login:// 退出登录
				showLogoutDialog();
				intent = null;
				break;
			case R.id.rl_account_set:// 账户设置
				// While login is needed, the login flow is triggered with -1 and the break skips
				// opening account settings.
				if (getManager(PesUserManager.class).isNeedLogin()) {
					ActivitySwitcher.triggerLogin(getContext(), -1);
					intent = null;
					break;
				}
				intent = new Intent(this, AccountSettingUI.class);
				break;
			case R.id.rl_clear_cache:// 清除缓存
				showClearCacheDialog();
				intent = null;
				break;
			case R.id.tv_debug:// Debug
				intent = null;
				startActivity(DebugActivity.class);
				break;
		}
		if (null != intent) {
			startActivity(intent);
		}
	}

	/**
	 * 显示清理缓存确认对话框
	 */
	private void showClearCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.dialog_tip);
		builder.setMessage(R.string.fragment_mine_clear_cache_dialog_tip);
		builder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearCache();
			}
		});
		// A null listener still closes the dialog on cancel, without clearing anything.
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.create().show();
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		// Shown before the task starts. It is dismissed only in the task's UI-thread step.
		showIndeterminateProgressDialog();
		new MyAsyncTask<Void>() {

			@Override
			protected void runOnBackground(AsyncResult<Void> result) {
				// Clears the cache manager, the SD manager and the image loader in that order. The
				// image loader's completion callback is empty, so nothing waits on it.
				getManager(CacheManager.class).clear();
				getManager(SdManager.class).clear();
				ImageLoader.getInstance().clear(new DiskCacheImageLoader.OnClearCacheListener() {
					@Override
					public void onClearCacheFinish() {

					}
				});
			}

			@Override
			protected void runOnUIThread(AsyncResult<Void> result) {
				dismissIndeterminateProgressDialog();
				showToast(R.string.fragment_mine_clear_cache_success);
				// After its clear, SdManager is initialised again with the application instance.
				getManager(SdManager.class).onManagerCreate(HApplication.getInstance());
			}
		}.execute();
	}

}
