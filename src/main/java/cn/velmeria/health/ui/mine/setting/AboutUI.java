/*
 * Shows the "about" screen with two rows. One opens the user agreement in StatementUI and the
 * other asks before opening the dialer with the service number. Views are injected in onCreate
 * before any listener is bound, because the row fields stay null until ViewInjecter.inject fills
 * them.
 */
package cn.velmeria.health.ui.mine.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.ui.mine.about.StatementUI;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * 关于
 * 
 */

public class AboutUI extends BaseActivity {
	
	/**
	 * The number placed after "tel:" when the dialer is opened.
	 */
	private static final String servicePhone = "400-000-0000";
	
	// 控件相关
	// 拨号
	@FindViewById(R.id.rl_phone_layout)
	private RelativeLayout phoneLayout;
	// 用户协议
	@FindViewById(R.id.rl_agreement_layout)
	private RelativeLayout agreementLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Must run before bindClickListeners, which dereferences the injected row fields.
		ViewInjecter.inject(this);
		bindClickListeners();
	}
	
	private void bindClickListeners() {
		phoneLayout.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showCallDialog();
					}
				});
		agreementLayout.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the statement screen with the agreement URL from HConfig and the
						// agreement title string.
						StatementUI.startActivity(getContext(), HConfig.USER_AGREEMENT_URL,
								getString(R.string.set_statement_agreement));
					}
				});
	}

	// 打电话提示
	private void showCallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(R.string.dialog_tip));
		builder.setMessage(getString(R.string.fragment_mine_setting_about_call_tips));
		builder.setNegativeButton(
				getString(R.string.activity_modify_visiting_person_dialog_cancel),
                new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.fragment_mine_setting_about_call),
                new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_DIAL only prefills the dialer. The user still has to place the
						// call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
						// Starting the dialer can throw, for example when no app handles the
						// intent. The exception is caught and the user sees a toast instead of a
						// crash.
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.call_phone_exception_tips);
						}
					}
				});
		builder.show();
	}
}
