/*
 * Bottom sheet with three linked wheels for province, city and area, filled from GetAddress
 * requests whose results arrive through ApiCallback.updateUI. On create it binds views and starts
 * three loads at once: provinces, the cities of a default province, and the areas of a default
 * city. Settling the province wheel reloads cities, and settling the city wheel reloads areas.
 * While a wheel spins, the lower wheels show a blank entry and Finish is unclickable until areas
 * arrive. Wheels show names cut to seven characters, and fullText maps a selection back to the
 * full name handed to the completion listener.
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
import cn.velmeria.health.manager.registration.GetAddress;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class AddressPickerDialog extends Dialog {
	
	private View pickerView;
	private LinearLayout provinceButtonLayout;
	public TextView cancle, finish;
	public WheelView province, city, area;

	private OnCompleteBtnClickListerer onCompleteListener;

	public AddressPickerDialog(Context context) {
		super(context, R.style.Translucent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address_picker);
		bindViews();
		loadProvinces();
	}
	
	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so the views the animators target are
		// already bound when they start.
		super.show();
		// Slides the button panel up from 180 dp below its place while the backdrop fades to 0.8
		// alpha, both over 300 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(provinceButtonLayout, "translationY", 
				BaseActivity.dipToPx(180f), 0f);
		animator.setDuration(300);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
		ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(pickerView, "alpha", 0f, 0.8f);
		bgAnimator.setDuration(300);
		bgAnimator.start();
	}
	
	private void bindViews() {
		pickerView = findViewById(R.id.layout_address_picker_view);
		provinceButtonLayout = (LinearLayout) findViewById(R.id.layout_address_picker_button_ll);
		cancle = (TextView) findViewById(R.id.layout_address_picker_cancle_tv);
		finish = (TextView) findViewById(R.id.layout_address_picker_finish_tv);
		province = (WheelView) findViewById(R.id.layout_address_picker_province);
		city = (WheelView) findViewById(R.id.layout_address_picker_city);
		area = (WheelView) findViewById(R.id.layout_address_picker_area);
		// Tapping the dimmed backdrop dismisses without calling the listener, the same as Cancel.
		pickerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCompleteListener != null) {
					// Sends full names rather than the cut wheel text; see fullText.
					onCompleteListener.onCompleteBtnClick(fullText(province, provinces),
							fullText(city, cities), fullText(area, areas));
				}
				dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		province.setOnSelectListener(new ProvinceSelectListener());
		city.setOnSelectListener(new CitySelectListener());
		
	}

	/**
	 * 异步加载实现方式
	 */
	private void loadProvinces() {
		// A list with one blank item. The city and area wheels show it while cleared or when a
		// result no longer matches the selection.
		emptyList = new ArrayList<String>();
		emptyList.add("");
	
		new GetAddress(new ApiCallback() {
			public void updateUI(Object object) {
				if (object != null) {
					provinces = (ArrayList<String>) object;
					province.resetData(truncateItems(provinces));
					// Falls back to the first province when the default is absent, since
					// indexOfItem returns 0 then.
					province.setSelectedIndex(indexOfItem(provinces, "贵州"));
					loadCities("贵州");
				}
			}
		}, "", "").execute();
	
		new GetAddress(new ApiCallback() {
			public void updateUI(Object object) {
				if (object != null) {
					cities = (ArrayList<String>) object;
					city.resetData(truncateItems(cities));
				}
				// Clearing the flag and running any queued request lets a province change made
				// during this load take effect.
				cityLoading = false;
				if (pendingCityLoad != null) {
					pendingCityLoad.run();
					pendingCityLoad = null;
				}
			}
		}, "", "贵州").execute();
	

		new GetAddress(new ApiCallback() {
			public void updateUI(Object object) {
				if (object != null) {
					areas = (ArrayList<String>) object;
					area.resetData(truncateItems(areas));
				}
				areaLoading = false;
				if (pendingAreaLoad != null) {
					pendingAreaLoad.run();
					pendingAreaLoad = null;
				}
				// Finish becomes clickable once this first area result is handled, even when it
				// came back null.
				finish.setClickable(true);
			}
		}, "贵阳市", "贵州").execute();
	}

	// 正在加载时只记下最后一次请求，待当前请求结束后再执行
	private void loadCities(final String currentProvice) {
		if (cityLoading) {
			pendingCityLoad = new Runnable() {
				public void run() {
					loadCities(currentProvice);
				}
			};
			return;
		}
		cityLoading = true;
		new GetAddress(new ApiCallback() {
			public void updateUI(Object object) {
				if (object != null)
					onProvincesLoaded(currentProvice, 0, (List<String>) object);
				cityLoading = false;
				if (pendingCityLoad != null) {
					Runnable pending = pendingCityLoad;
					pendingCityLoad = null;
					pending.run();
				}
			}
		}, "", currentProvice).execute();
	}

	/**
	 * Applies a city list only if its province still equals the wheel's full selected name;
	 * otherwise the stale list is dropped and the blank entry shown. Example: cities for A arrive
	 * after the user settled on B, so the city wheel goes blank, and the queued request for B
	 * refills it.
	 */
	final void onProvincesLoaded(String province, int errorCode, List<String> citys) {
		String currentProvince = fullText(this.province, provinces);
		if (errorCode == 0 && province.equals(currentProvince)) {
			cities = (ArrayList<String>) citys;
			city.resetData(truncateItems((ArrayList<String>) citys));
		} else {
			city.resetData(emptyList);
		}
	}

	private void loadAreas(final String currentProvince, final String currentCity) {
		if (areaLoading) {
			pendingAreaLoad = new Runnable() {
				public void run() {
					loadAreas(currentProvince, currentCity);
				}
			};
			return;
		}
		areaLoading = true;
	
		new GetAddress(new ApiCallback() {
			public void updateUI(Object object) {
				if (object != null)
					onAreasLoaded(currentProvince, currentCity, 0, (List<String>) object);
				areaLoading = false;
				if (pendingAreaLoad != null) {
					Runnable pending = pendingAreaLoad;
					pendingAreaLoad = null;
					pending.run();
				}
			}
		}, currentCity, currentProvince).execute();
	}

	final void onAreasLoaded(String province, String city, int errorCode, List<String> list) {
		// Compares raw list entries at the selected indexes, not wheel text, so cut names still
		// match the full names the request carried. An index of -1 compares as an empty name.
		String currentCity = this.city.getSelected() == -1 ? "" : cities.get(this.city.getSelected());
		String currentProvince = this.province.getSelected() == -1 ? "" : provinces.get(this.province.getSelected());
		if (errorCode == 0 && province.equals(currentProvince) && city.equals(currentCity)) {
			areas = (ArrayList<String>) list;
			area.resetData(truncateItems((ArrayList<String>) list));
		} else {
			area.resetData(emptyList);
		}
		// Re-enables Finish after every area result, matched or not.
		finish.setClickable(true);
	}

	/**
	 * Returns 0, the first item, when nothing matches.
	 */
	private int indexOfItem(ArrayList<String> list, String item) {
		for (int i = 0; i < list.size(); i++) {
			if (item.equals(list.get(i)))
				return i;
		}
		return 0;
	}

	/**
	 * Example: a ten-character name becomes its first seven characters plus "...", ten characters
	 * in all; names of seven or fewer stay as they are.
	 */
	private ArrayList<String> truncateItems(ArrayList<String> list) {
		int maxItemLength = 7;
		ArrayList<String> result = new ArrayList<String>();
		for (String item : list) {
			if (item.length() > maxItemLength) {
				item = item.substring(0, maxItemLength) + "...";
			}
			result.add(item);
		}
		return result;
	}

	/**
	 * Undoes truncateItems for the selected row. If the full entry at that index is longer than
	 * seven characters and its cut form equals the wheel text, the full entry is returned.
	 * Otherwise, and also for a null list or no selection, the wheel text is returned.
	 */
	private String fullText(WheelView wheel, ArrayList<String> list) {
		String text = wheel.getSelectedText();
		int i = wheel.getSelected();
		if (list != null && i >= 0 && i < list.size()) {
			String full = list.get(i);
			if (full.length() > 7 && (full.substring(0, 7) + "...").equals(text))
				return full;
		}
		return text;
	}

	public void setOnCompleteBtnClickListerer(OnCompleteBtnClickListerer onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public interface OnCompleteBtnClickListerer {
		void onCompleteBtnClick(String province, String city, String area);
	}

	ArrayList<String> provinces;
	ArrayList<String> cities;
	ArrayList<String> areas;
	ArrayList<String> emptyList;

	/**
	 * Each holds only the latest request made while a load was running; a newer request overwrites
	 * the older one.
	 */
	private Runnable pendingCityLoad;
	private Runnable pendingAreaLoad;
	boolean cityLoading = false;
	boolean areaLoading = false;

	class ProvinceSelectListener implements WheelView.OnSelectListener {

		@Override
		public void endSelect(int id, String text) {
			loadCities(fullText(province, provinces));
		}

		@Override
		public void selecting(int id, String text) {
			// Lower wheels are cleared as soon as scrolling starts, so a stale city or area cannot
			// be confirmed mid-spin.
			city.resetData(emptyList);
			area.resetData(emptyList);
			finish.setClickable(false);
		}
	}

	class CitySelectListener implements WheelView.OnSelectListener {

		@Override
		public void endSelect(int id, String text) {
			// Reads the full city from the list at the selected index, with -1 giving an empty
			// name.
			String currentCity = city.getSelected() == -1 ? "" : cities.get(city.getSelected());
			loadAreas(fullText(province, provinces), currentCity);
		}

		@Override
		public void selecting(int id, String text) {
			area.resetData(emptyList);
			finish.setClickable(false);
		}
	}
}
