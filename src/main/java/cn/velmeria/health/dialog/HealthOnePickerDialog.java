/*
 * Translucent bottom sheet around a single StringPicker, with an optional title, cancel and save
 * buttons, and a tappable backdrop. The constructor sets the content view and finds all views, so
 * the title, adapter, current item and listener setters can be called before show. The title stays
 * GONE until setPickerTitle is called. Clicks notify the stored listener with the tag and then
 * cancel. show animates the panel up from 180 dp over 300 ms and fades the backdrop to 0.8 alpha.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.picker.OnStringPickerItemChangeListener;
import cn.velmeria.health.customView.picker.StringPicker;
import cn.velmeria.health.customView.picker.StringPickerAdapter;

import com.nineoldandroids.animation.ObjectAnimator;

public class HealthOnePickerDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private StringPicker picker;
	private View outContainer;
	private LinearLayout container;
	/**
	 * Mirror of the Dialog flag, for onClick and cancelIfNeeded to read.
	 */
	private boolean canceledOnTouchOutside = false;
	private OnePickerCancleBtnClickListener cancleListener;
	private OnePickerSaveBtnClickListener saveListener;
	private String tag;

	public HealthOnePickerDialog(Context context) {
		super(context, R.style.Translucent);
		setContentView(R.layout.dialog_one_picker);
		titleView = (TextView) findViewById(R.id.string_picker_title);
		titleView.setVisibility(View.GONE);
		picker = (StringPicker) findViewById(R.id.string_picker_stringpicker);
		outContainer = findViewById(R.id.string_picker_outContainer);
		outContainer.setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.string_picker_ll);
		findViewById(R.id.string_picker_left).setOnClickListener(this);
		findViewById(R.id.string_picker_right).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		super.show();
		ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(container, "translationY", BaseActivity.dipToPx(180.0F), 0)
				.setDuration(300);
		contentAnimator.setInterpolator(new LinearInterpolator());
		contentAnimator.start();
		ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(outContainer, "alpha", 0, 0.8F).setDuration(300);
		bgAnimator.start();
	}

	public interface OnePickerCancleBtnClickListener {
		void cancleButtonClicked(String tag);
	}

	public interface OnePickerSaveBtnClickListener {
		void saveButtonClicked();
	}

	/**
	 * The tag set here goes to the cancel listener on every cancel path.
	 */
	public void setOnePickerCancleBtnClickListener(OnePickerCancleBtnClickListener l, String tag) {
		cancleListener = l;
		this.tag = tag;
	}

	public void setOnePickerSaveBtnClickListener(OnePickerSaveBtnClickListener l) {
		saveListener = l;
	}

	/**
	 * Both overloads set the text and make the hidden title visible.
	 */
	public void setPickerTitle(int id) {
		titleView.setText(id);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setPickerTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * These picker methods pass straight through to the StringPicker.
	 */
	public void setOnStringPickerItemChangeListener(OnStringPickerItemChangeListener l) {
		picker.setOnStringPickerItemChangeListener(l);
	}

	public void setStringPickerAdapter(StringPickerAdapter adapter) {
		picker.setStringPickerAdapter(adapter);
	}

	public void setCurrentItem(int index) {
		picker.setCurrentItem(index);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		super.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	@Override
	public void onClick(View v) {
		// Both buttons set canceledOnTouchOutside to true before cancelIfNeeded, so they always
		// close the dialog and also leave outside-touch cancel on afterwards. Listeners are not
		// null-checked, so set both before any click.
		switch (v.getId()) {
		case R.id.string_picker_left:
			cancleListener.cancleButtonClicked("" + tag);
			setCanceledOnTouchOutside(true);
			cancelIfNeeded();
			break;
		case R.id.string_picker_right:
			saveListener.saveButtonClicked();
			setCanceledOnTouchOutside(true);
			cancelIfNeeded();
			break;
		default:
			// The backdrop closes the dialog only while the flag is true, and then cancels
			// directly.
			if (canceledOnTouchOutside) {
				cancleListener.cancleButtonClicked("" + tag);
				cancel();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back notifies the listener with the tag made into text, so null becomes "null", before
		// super handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancleListener.cancleButtonClicked("" + tag);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void cancelIfNeeded() {
		if (canceledOnTouchOutside) {
			cancel();
		}
	}
}
