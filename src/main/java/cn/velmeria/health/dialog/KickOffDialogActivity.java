package cn.velmeria.health.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * Hosts only an alert saying the account was banned or logged in elsewhere. Confirming logs out
 * and closes the activity.
 */
public class KickOffDialogActivity extends BaseActivity {

	private String kickOffMessage;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty FrameLayout gives the activity a content view behind the alert.
		FrameLayout contentView = new FrameLayout(KickOffDialogActivity.this);
		setContentView(contentView);

		// FORBIDDEN selects the banned-account text. Every other state is treated as a login
		// elsewhere.
		if (PesLoginManager.getInstance().getOnlineState() == OnlineState.FORBIDDEN) {
			kickOffMessage = getString(R.string.sealaccounttip);
		} else {
			kickOffMessage = getString(R.string.accountloginatotherplacetip);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(KickOffDialogActivity.this);
		builder.setTitle(getString(R.string.dialog_title));
		builder.setMessage(kickOffMessage);
		builder.setPositiveButton(getString(R.string.know), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				logoutAndExit();
			}
		});
		builder.show();
	}

	/**
	 * finish waits for the logout callback, so the activity stays open until logout reports back.
	 */
	final void logoutAndExit() {
		PesLoginManager.getInstance().logout(new OnResultListener<Void>() {

			@Override
			public void onResult(int result, Void data) {
				finish();
			}
		});
	}

}
