/*
 * Renders measurement records as rows whose contents depend on the record type. Type 1 is cast to
 * BPMeasureResult and type 5 to BGMeasureResult. Every bind first hides the optional parts (device
 * name, heart rate, medication and eating), then shows only the parts its record type uses, so a
 * recycled row does not keep them. Device names come from deviceMap, keyed by the record's device
 * type. Taps on the medication and eating buttons are forwarded by position to the two listeners
 * given to the constructor.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.IconButton;
import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NewDataAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MeasureResultBase> records;
	/**
	 * Keyed by device type; a record whose device type has no entry shows no device name.
	 */
	private HashMap<Integer, SupportDevice> deviceMap;
	IOnMedicationBtnClickListener medicationBtnClickListener;
	IOnEatBtnClickListener eatBtnClickListener;

	public NewDataAdapter(Context context, ArrayList<MeasureResultBase> records, HashMap<Integer, SupportDevice> deviceMap, IOnMedicationBtnClickListener mListener,
			IOnEatBtnClickListener eListener) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.records = records;
		this.deviceMap = deviceMap;
		this.medicationBtnClickListener = mListener;
		this.eatBtnClickListener = eListener;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int arg0) {
		return records.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		NewDataHolder holder;

		// A view lacking a tag is inflated and tagged here, so later reuse can read the holder
		// back.
		if (arg1 == null || arg1.getTag() == null) {
			holder = new NewDataHolder();

			arg1 = inflater.inflate(R.layout.new_data_list_item, null);

			holder.date = (TextView) arg1.findViewById(R.id.new_data_date);
			holder.deviceName = (TextView) arg1.findViewById(R.id.new_data_device_name);
			holder.typeName = (TextView) arg1.findViewById(R.id.new_data_type);
			holder.typeSubtitle = (TextView) arg1.findViewById(R.id.new_data_type_subtitle);
			holder.value = (TextView) arg1.findViewById(R.id.new_data_value);
			holder.valueUnit = (TextView) arg1.findViewById(R.id.new_data_value_unit);
			holder.heartRateLayout = (RelativeLayout) arg1.findViewById(R.id.new_data_heartrate_layout);
			holder.heartRateLabel = (TextView) arg1.findViewById(R.id.new_data_heartrate_label);
			holder.heartRateValue = (TextView) arg1.findViewById(R.id.new_data_heartrate_value);
			holder.medicationLayout = (LinearLayout) arg1.findViewById(R.id.new_data_medication_layout);
			holder.medicationBtn = (IconButton) arg1.findViewById(R.id.new_data_medication_btn);
			holder.eatLayout = (View) arg1.findViewById(R.id.new_data_eat_layout);
			holder.eatBtn = (IconButton) arg1.findViewById(R.id.new_data_eat_btn);

			arg1.setTag(holder);
		} else {
			holder = (NewDataHolder) arg1.getTag();
		}

		// Resets every optional part to GONE before the record decides what to show. Without this,
		// a row reused from a blood-pressure record would keep its medication button.
		holder.deviceName.setVisibility(View.GONE);
		holder.heartRateLayout.setVisibility(View.GONE);
		holder.medicationLayout.setVisibility(View.GONE);
		holder.medicationBtn.setVisibility(View.GONE);
		holder.eatLayout.setVisibility(View.GONE);
		holder.eatBtn.setVisibility(View.GONE);
		String unit = "";

		MeasureResultBase item = records.get(arg0);

		// The record's measure time in milliseconds is formatted with
		// DateUtils.formatMillisecondToSlashDate.
		holder.date.setText(DateUtils.formatMillisecondToSlashDate(item.getMeasureDt()));
		if (deviceMap.containsKey(item.getDeviceType())) {
			holder.deviceName.setVisibility(View.VISIBLE);
			String deviceTemp = deviceMap.get(item.getDeviceType()).getDeviceName();
			// Each space becomes "(" and a single ")" is appended, so "Foo X1" shows as "Foo(X1)"
			// and "A B C" shows as "A(B(C)".
			if (deviceTemp.contains(" ")) {
				deviceTemp = deviceTemp.replace(" ", "(") + ")";
			}
			holder.deviceName.setText(deviceTemp);
		} else {
			holder.deviceName.setVisibility(View.GONE);
		}

		// 血压
		if (item.getRecoderType() == 1) {
			holder.typeName.setText(context.getString(R.string.item_highpress_name));
			holder.typeSubtitle.setText(context.getString(R.string.item_highpress_ext));
			BPMeasureResult bpResult = (BPMeasureResult) item;
			// Shown as systolic/diastolic, so 120 and 80 display as "120/80".
			holder.value.setText(bpResult.getSystolicPressure() + "/" + bpResult.getDiastolicPressure());
			unit = context.getString(R.string.blood_press_unit);
			holder.valueUnit.setText(unit);

			// 心率
			if (bpResult.getHeartRate() > 0) {
				holder.heartRateLayout.setVisibility(View.VISIBLE);
				holder.heartRateLabel.setText(context.getString(R.string.item_xinlv_name) + "(" + context.getString(R.string.item_xinlv_ext)
						+ ")");
				holder.heartRateValue.setVisibility(View.VISIBLE);
				holder.heartRateValue.setText(bpResult.getHeartRate() + " " + context.getString(R.string.heartrate_unit));
			}

			// 服药情况
			holder.medicationLayout.setVisibility(View.VISIBLE);
			holder.medicationBtn.setVisibility(View.VISIBLE);
			String btnText = context.getString(R.string.take_medication);
			// A medication state of 1 selects have_medication; any other value keeps
			// take_medication.
			if (bpResult.getMedicationState() == 1) {
				btnText = context.getString(R.string.have_medication);
			}
			holder.medicationBtn.setText(btnText);
		}
		// 血糖
		else if (item.getRecoderType() == 5) {
			holder.typeName.setText(context.getString(R.string.item_bloodxy_name));
			holder.typeSubtitle.setText(context.getString(R.string.item_bloodxy_ext));
			BGMeasureResult bgResult = (BGMeasureResult) item;
			holder.value.setText(bgResult.getBloodGlucose() + "");
			unit = context.getString(R.string.bloodsugar_unit);
			holder.valueUnit.setText(unit);

			// 服药情况
			holder.medicationLayout.setVisibility(View.VISIBLE);
			holder.medicationBtn.setVisibility(View.VISIBLE);

			// 进食状态
			holder.eatLayout.setVisibility(View.VISIBLE);
			holder.eatBtn.setVisibility(View.VISIBLE);
			String btnText = context.getString(R.string.take_medication);
			// Same rule as for blood pressure: state 1 selects have_medication, and any other
			// value keeps take_medication.
			if (bgResult.getMedicationState() == 1) {
				btnText = context.getString(R.string.have_medication);
			}
			holder.medicationBtn.setText(btnText);
			// The eat button text comes from HealthDataPauseUtil, based on the record's user
			// state.
			holder.eatBtn.setText(HealthDataPauseUtil.getUserEatStateDesc(bgResult.getUserState()));
		}

		// Listeners are attached for every record type, even where the buttons stay hidden, and
		// each carries this row's position.
		holder.medicationBtn.setOnClickListener(new MedicationClickListener(arg0));
		holder.eatBtn.setOnClickListener(new EatClickListener(arg0));
		return arg1;
	}

	class NewDataHolder {
		TextView date;
		TextView deviceName;
		TextView typeName;
		TextView typeSubtitle;
		TextView value;
		TextView valueUnit;
		RelativeLayout heartRateLayout;
		TextView heartRateLabel;
		TextView heartRateValue;
		LinearLayout medicationLayout;
		IconButton medicationBtn;
		View eatLayout;
		IconButton eatBtn;
	}

	/**
	 * Forwards to the medication listener passed to the constructor, which must be non-null for a
	 * tap to succeed.
	 */
	class MedicationClickListener implements OnClickListener {

		int position;

		public MedicationClickListener(int i) {
			this.position = i;
		}

		@Override
		public void onClick(View arg0) {
			medicationBtnClickListener.onMedicationBtnClicked(position);
		}

	}

	/**
	 * Forwards to the eating listener passed to the constructor, which must be non-null for a tap
	 * to succeed.
	 */
	class EatClickListener implements OnClickListener {

		int position;

		public EatClickListener(int i) {
			this.position = i;
		}

		@Override
		public void onClick(View arg0) {
			eatBtnClickListener.onEatBtnClicked(position);
		}

	}

	/**
	 * Receives the row position, which is the index into records.
	 */
	public interface IOnMedicationBtnClickListener {
		public void onMedicationBtnClicked(int position);
	}

	public interface IOnEatBtnClickListener {
		public void onEatBtnClicked(int position);
	}
}
