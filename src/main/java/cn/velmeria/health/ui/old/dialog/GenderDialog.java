/*
 * A bottom, full-width dialog whose two choice items report their own displayed text to an
 * optional listener, while its cancel item only closes it. The constructor sets up the window,
 * onCreate inflates the layout and routes the three items' clicks to onClick, and the listener can
 * be set at any time before a tap.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * Bottom sheet choosing male or female. The chosen item's text (R.string.sex_male or
 * R.string.sex_female) goes to the listener; cancel only closes.
 */
public class GenderDialog extends Dialog implements View.OnClickListener {

	private OnCompleteChosenListener onCompleteChosenListener;

	public GenderDialog(Context context) {
		super(context);
		Window window = getWindow();
		// The title feature is requested here, before onCreate sets the content, because a window
		// feature cannot be requested once content has been set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setWindowAnimations(R.style.dialogAniamtionstyle);
		window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gender);
		findViewById(R.id.dialog_gender_male).setOnClickListener(this);
		findViewById(R.id.dialog_gender_female).setOnClickListener(this);
		findViewById(R.id.dialog_gender_cancel).setOnClickListener(this);
	}

	public void setOnCompleteChosenListener(OnCompleteChosenListener listener) {
		this.onCompleteChosenListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_gender_male:
		case R.id.dialog_gender_female:
			if (onCompleteChosenListener != null) {
				// The tapped view is cast to TextView, so the value sent is exactly the text the
				// layout shows for that item; the dialog closes whether or not a listener is set.
				onCompleteChosenListener.onCompleteChosen(((TextView) v).getText().toString());
			}
			dismiss();
			break;
		case R.id.dialog_gender_cancel:
			dismiss();
			break;
		}
	}

	public interface OnCompleteChosenListener {
		void onCompleteChosen(String text);
	}
}
