/*
 * Wraps a DateTimePicker in a translucent dialog with cancel and save actions that report to
 * caller-supplied listeners. Tapping the outer container counts as a cancel, and the cancel
 * listener gets back the string given with it. The flag kept by the overridden
 * setCanceledOnTouchOutside decides whether cancel, save and the back key close the dialog. The
 * constructor turns that flag on, and callers read the chosen value through getDatePicker.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.picker.DateTimePicker;

public class HealthTimePickerDialog extends Dialog implements View.OnClickListener {

	/**
	 * Mirrors the value passed to setCanceledOnTouchOutside, which the constructor sets to true.
	 */
	private boolean cancelOnOutsideTouch = false;
	private DateTimePicker datePicker;

	private DatePickerCancleBtnClickListener cancleBtnClickListener;
	private DatePickerSaveBtnClickListener saveBtnClickListener;
	private String pickerValue;

	public HealthTimePickerDialog(Context context) {
		super(context, R.style.Translucent);
		setContentView(R.layout.dialog_datetime_picker);
		datePicker = (DateTimePicker) findViewById(R.id.dialog_datetime_picker);
		findViewById(R.id.dialog_datetime_picker_outContainer).setOnClickListener(this);
		findViewById(R.id.string_picker_cancle).setOnClickListener(this);
		findViewById(R.id.string_picker_save).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * The value is handed back unchanged to the cancel listener.
	 */
	public void setDatePickerCancleBtnClickListener(DatePickerCancleBtnClickListener cancleBtnClickListener, String value) {
		this.cancleBtnClickListener = cancleBtnClickListener;
		this.pickerValue = value;
	}

	public void setDatePickerSaveBtnClickListener(DatePickerSaveBtnClickListener saveBtnClickListener) {
		this.saveBtnClickListener = saveBtnClickListener;
	}

	public DateTimePicker getDatePicker() {
		return datePicker;
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		cancelOnOutsideTouch = cancel;
		super.setCanceledOnTouchOutside(cancel);
	}

	@Override
	public void onClick(View v) {
		// Both listeners must be set before the user can tap, since each branch calls them without
		// a null check.
		switch (v.getId()) {
		case R.id.dialog_datetime_picker_outContainer:
		case R.id.string_picker_cancle:
			cancleBtnClickListener.cancleButtonClicked(pickerValue);
			cancelIfNeeded();
			break;
		case R.id.string_picker_save:
			saveBtnClickListener.saveButtonClicked();
			cancelIfNeeded();
			break;
		default:
			if (cancelOnOutsideTouch)
				cancelIfNeeded();
			break;
		}
	}

	/**
	 * The back key also runs the flag-controlled cancel, and still falls through to the default
	 * key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelIfNeeded();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With the flag off, cancel and save leave the dialog open.
	 */
	private void cancelIfNeeded() {
		if (cancelOnOutsideTouch) {
			cancel();
		}
	}

	public interface DatePickerSaveBtnClickListener {
		void saveButtonClicked();
	}

	public interface DatePickerCancleBtnClickListener {
		void cancleButtonClicked(String pickerValue);
	}

}
