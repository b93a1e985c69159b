/*
 * Lets the user pick a province and one of its cities from two wheels, then reports the city name
 * with the province's id and code. Province data comes asynchronously from RegistrationManager
 * after the views are built in onCreate. The three lists are kept parallel to the wheel positions:
 * proCities and provinceNames share an index, and cityNames holds the cities of the selected
 * province. Choosing a province on its wheel rebuilds cityNames and the city wheel. show()
 * animates the button panel up and fades in the backdrop.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.WheelView;
import cn.velmeria.health.entity.registration.ProCity;
import cn.velmeria.health.manager.registration.RegistrationManager;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class HospitalCityPickerDialog extends Dialog {

	private View pickerView;
	private LinearLayout buttonLayout;
	private TextView cancelText;
	private TextView finishText;

	WheelView provinceWheel;
	WheelView cityWheel;

	/**
	 * Indexed by the province wheel position, so its order must match provinceNames.
	 */
	List<ProCity> proCities;
	private List<String> provinceNames;
	List<String> cityNames;

	OnClickCompleteBtnListenter completeListener;

	private RegistrationManager registrationManager = null;

	/**
	 * Views and data are set up in onCreate, which the Dialog runs on the first show().
	 */
	public HospitalCityPickerDialog(Context context) {
		super(context, R.style.Translucent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_hospital_city_picker);

		initViews();
		loadData();
	}

	@Override
	public void show() {
		super.show();
		// super.show() runs first so onCreate has found buttonLayout and pickerView; the panel
		// slides from 180 dp below to 0 over 300 ms while the backdrop fades from 0 to 0.8 alpha.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(buttonLayout, "translationY", BaseActivity.dipToPx(180.0F), 0 );
		objectAnimator.setDuration(300);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.start();
		ObjectAnimator backAnim =  ObjectAnimator.ofFloat(pickerView, "alpha", 0, 0.8f);
		backAnim.setDuration(300);
		backAnim.start();
	}

	private void initViews() {

		pickerView = findViewById(R.id.layout_hospital_city_picker_view);
		buttonLayout = (LinearLayout) findViewById(R.id.layout_hospital_city_picker_button_ll);

		cancelText = (TextView) findViewById(R.id.layout_hospital_city_picker_cancle_tv);
		finishText = (TextView) findViewById(R.id.layout_hospital_city_picker_finish_tv);

		provinceWheel = (WheelView) findViewById(R.id.layout_hospital_city_picker_province);
		cityWheel = (WheelView) findViewById(R.id.layout_hospital_city_picker_city);


		// Tapping the backdrop closes the dialog without reporting a choice.
		pickerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		finishText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (completeListener != null) {
					// Both positions are read from the wheels, so the province entry and the city
					// name must belong to the same loaded data.
					ProCity province = proCities.get(provinceWheel.getSelected());
					completeListener.onClickCompleteBtnListenter(cityNames.get(cityWheel.getSelected()),
							province.getId(), province.getCode());
				}
				dismiss();
			}
		});

		provinceWheel.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void onSelect(int id, String text) {
				onProvinceSelected();
			}
		});
	}

	/**
	 * The lists are created here before the request, so the success callback always has lists to
	 * fill; on failure nothing is loaded and the wheels stay empty.
	 */
	private void loadData() {
		provinceNames = new ArrayList<>();
		cityNames = new ArrayList<>();
		proCities = new ArrayList<>();

		registrationManager = RegistrationManager.getInstance();
		registrationManager.getProCity(new RegistrationManager.OnGetProCityListener() {
			@Override
			public void onGetProCitySuccess(List<ProCity> proCityList) {
				proCities.clear();
				proCities.addAll(proCityList);
				onProCityLoaded();
			}
			@Override
			public void onGetProCityFailed(String error) {}
		});
	}

	/**
	 * Assumes at least one province, since the first province's cities fill the city wheel.
	 */
	final void onProCityLoaded() {
		provinceNames.clear();
		cityNames.clear();
		for (ProCity proCity : proCities) {
			provinceNames.add(proCity.getName());
		}
		cityNames.addAll(proCities.get(0).getCitys());
		updateWheels();
	}

	/**
	 * The province wheel starts at position 0 and the city wheel at position 1.
	 */
	private void updateWheels() {
		provinceWheel.resetData((ArrayList<String>) provinceNames);
		provinceWheel.setDefault(0);
		cityWheel.resetData((ArrayList<String>) cityNames);
		cityWheel.setDefault(1);
	}

	/**
	 * The cities are swapped for the newly selected province's, and the city wheel is set back to
	 * position 1.
	 */
	final void onProvinceSelected() {
		cityNames.clear();
		cityNames.addAll(proCities.get(provinceWheel.getSelected()).getCitys());
		cityWheel.setData((ArrayList<String>) cityNames);
		cityWheel.setDefault(1);
	}

	public void setOnCompleteBtnClickListerer(OnClickCompleteBtnListenter completeBtnClickListerer) {
		completeListener = completeBtnClickListerer;
	}

	/** The chosen city's name with its province's id and code. */
	public interface OnClickCompleteBtnListenter {
		void onClickCompleteBtnListenter(String selectedCityName, int selectedProId, int selectedProCode);
	}


}
