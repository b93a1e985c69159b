/*
 * Translucent bottom sheet holding a DatePicker, with cancel and save buttons over a tappable
 * backdrop. The constructor sets the content view and finds every view, so getDatePicker and the
 * listener setters work before show. Button and backdrop clicks call the stored listeners. They
 * close the dialog only while canceledOnTouchOutside is true, which the constructor sets.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.picker.DatePicker;

import com.nineoldandroids.animation.ObjectAnimator;

public class HealthDatePickerDialog extends Dialog implements View.OnClickListener {

	private DatePicker datePicker;
	private View outContainer;
	private LinearLayout container;
	/**
	 * Mirror of the flag given to Dialog, kept so onClick and cancelIfNeeded can read it.
	 */
	private boolean canceledOnTouchOutside = false;
	private DatePickerCancleBtnClickListener cancleListener;
	private DatePickerSaveBtnClickListener saveListener;
	private String tag;

	public HealthDatePickerDialog(Context context) {
		super(context, R.style.Translucent);
		setContentView(R.layout.dialog_date_picker);
		datePicker = (DatePicker) findViewById(R.id.dialog_date_picker);
		outContainer = findViewById(R.id.dialog_date_picker_outContainer);
		outContainer.setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.dialog_date_picker_ll);
		findViewById(R.id.string_picker_left).setOnClickListener(this);
		findViewById(R.id.string_picker_right).setOnClickListener(this);

		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		super.show();
		// Slides the panel up from 180 dp below over 300 ms while the backdrop fades to 0.8 alpha.
		ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(container, "translationY", BaseActivity.dipToPx(180.0F), 0)
				.setDuration(300);
		contentAnimator.setInterpolator(new LinearInterpolator());
		contentAnimator.start();
		ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(outContainer, "alpha", 0, 0.8F).setDuration(300);
		bgAnimator.start();
	}

	public void setDatePickerCancleBtnClickListener(DatePickerCancleBtnClickListener l, String tag) {
		cancleListener = l;
		this.tag = tag;
	}

	public void setDatePickerSaveBtnClickListener(DatePickerSaveBtnClickListener l) {
		saveListener = l;
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		super.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public interface DatePickerCancleBtnClickListener {
		void cancleButtonClicked(String tag);
	}

	public interface DatePickerSaveBtnClickListener {
		void saveButtonClicked();
	}

	@Override
	public void onClick(View v) {
		// Neither listener is null-checked, so both setters must be called before a button or the
		// backdrop is tapped. The "" + tag concatenation turns a null tag into the text "null".
		switch (v.getId()) {
		case R.id.string_picker_left:
			cancleListener.cancleButtonClicked("" + tag);
			cancelIfNeeded();
			break;
		case R.id.string_picker_right:
			saveListener.saveButtonClicked();
			cancelIfNeeded();
			break;
		default:
			if (canceledOnTouchOutside) {
				cancleListener.cancleButtonClicked("" + tag);
				cancelIfNeeded();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Here tag is passed as stored, so a null tag stays null; super.onKeyDown then handles
			// the key as usual.
			cancleListener.cancleButtonClicked(tag);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void cancelIfNeeded() {
		if (canceledOnTouchOutside) {
			cancel();
		}
	}
}
