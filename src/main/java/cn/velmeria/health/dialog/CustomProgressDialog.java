/*
 * Centered progress dialog that can close itself after a timeout and block the back key. show with
 * a timeout posts message 0 to timeoutHandler, delayed by that many milliseconds. dismiss removes
 * that message, so a dialog closed in time never reaches the TimeoutHandlerCallback. The content
 * view is set in the constructor, so setMessage works before show.
 */
package cn.velmeria.health.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import cn.velmeria.health.R;

@SuppressLint("HandlerLeak")
public class CustomProgressDialog extends Dialog {

	private boolean cancelable = true;
	private Handler timeoutHandler;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		timeoutHandler = new Handler(new TimeoutHandlerCallback(this));
		initWindow();
	}

	public CustomProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog);
	}

	public static CustomProgressDialog createDialog(Context pContext) {
		return new CustomProgressDialog(pContext);
	}

	private void initWindow() {
		setContentView(R.layout.custom_progressdialogui);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
	}

	public interface OnTimeOutListener {
		void timeout();
	}

	/**
	 * Only records the flag for onKeyDown; super.setCancelable is not called here.
	 */
	@Override
	public void setCancelable(boolean flag) {
		cancelable = flag;
	}

	OnTimeOutListener timeoutListener;

	public void setOnTimeOutListener(OnTimeOutListener l) {
		timeoutListener = l;
	}

	public void setMessage(String pMessage) {
		TextView messageView = (TextView) findViewById(R.id.custom_progressdialog_message);
		if (messageView != null) {
			messageView.setText(pMessage);
		}
	}

	String message;

	public void show(long timeout, String message, OnTimeOutListener l) {
		this.message = message;
		timeoutHandler.sendEmptyMessageDelayed(0, timeout);
		setOnTimeOutListener(l);
		// cancelable is forced to false, so the back key is consumed from this show until dismiss.
		cancelable = false;
		super.show();
	}

	public void show(long timeout, int message, OnTimeOutListener l) {
		show(timeout, getContext().getString(message), l);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
			// Message 0 is the timeout posted by show; removing it stops a late timeout after the
			// dialog has closed.
			if (timeoutHandler != null)
				timeoutHandler.removeMessages(0);
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowing() && !cancelable) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
