/*
 * Shows a list of appointment orders, one row per order, with the patient name, hospital,
 * department or doctor, and a date line built from the shift date. The owner hands in the data
 * through setDate, and getCount reports zero until it has a non-null ListData. getView reuses rows
 * through a ViewHolder stored in the view tag. It formats each field with a string resource and
 * gives each row's layout a click listener that carries this adapter and the row position.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.OrderList;

public class AppointmentRecordAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;

	ListData<OrderList> records;

	/**
	 * Swaps the whole data set and redraws the list. Passing null empties the list, because
	 * getCount then returns 0.
	 */
	public void setDate(ListData<OrderList> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	public AppointmentRecordAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Once records is set, getDatas() must return a non-null list.
		return records == null ? 0 : records.getDatas().size();
	}

	@Override
	public Object getItem(int position) {
		// Reads records with no null check, so it needs setDate to have been called with non-null
		// data first.
		return records.getDatas().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an order after setDate replaces the
		// data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view that carries no holder tag is inflated again instead of being cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_appointment_record,
					null);
			holder.recordLayout = (RelativeLayout) convertView
					.findViewById(R.id.appointment_record_rl);
			holder.patientNameView = (TextView) convertView
					.findViewById(R.id.appointment_record_patient_name_tv);
			holder.hospitalView = (TextView) convertView
					.findViewById(R.id.appointment_record_hospital_tv);
			holder.doctorView = (TextView) convertView
					.findViewById(R.id.appointment_record_doctor_tv);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.appointment_record_date_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.patientNameView.setText(String.format(context
				.getString(R.string.appointment_record_patient_name), records
				.getDatas().get(position).getPatientName()));
		holder.hospitalView.setText(String.format(context
				.getString(R.string.appointment_record_hospital), records
				.getDatas().get(position).getHospitalName()));

		// Orders flagged 1 show only the department name. Every other value shows the department,
		// a space, then the expert name.
		if (records.getDatas().get(position).getIs_gh300() == 1) {
			holder.doctorView.setText(String.format(context.getString(R.string.appointment_record_doctor), records.getDatas().get(position).getHdeptName()));
		}else {
			holder.doctorView.setText(String.format(context.getString(R.string.appointment_record_doctor), records.getDatas().get(position).getHdeptName() + " " + records.getDatas().get(position).getExpertName()));
		}
		String ym, timeRanges;
		Time time = new Time();
		// The shift date is held in seconds. Multiplying by 1000L gives milliseconds in long
		// arithmetic, and the no-arg Time reads it in the device's default time zone.
		time.set(records.getDatas().get(position).getShiftDate() * 1000L);

		int year = time.year;
		// Time.month counts from 0 and Time.weekDay counts from 0 for Sunday. Adding 1 to each
		// gives month 1-12 and weekday 1 (Sunday) to 7 (Saturday). For example, a weekDay of 3
		// becomes 4 and selects the Wednesday string.
		int month = time.month + 1;
		int day = time.monthDay;
		int weekday = time.weekDay + 1;
		String weekDay = "";
		switch (weekday) {
			case 1:
				weekDay = context.getString(R.string.appointment_doctor_detail_sun);
				break;
			case 2:
				weekDay = context.getString(R.string.appointment_doctor_detail_mon);
				break;
			case 3:
				weekDay = context.getString(R.string.appointment_doctor_detail_tue);
				break;
			case 4:
				weekDay = context.getString(R.string.appointment_doctor_detail_wed);
				break;
			case 5:
				weekDay = context.getString(R.string.appointment_doctor_detail_thur);
				break;
			case 6:
				weekDay = context.getString(R.string.appointment_doctor_detail_fri);
				break;
			case 7:
				weekDay = context.getString(R.string.appointment_doctor_detail_sat);
				break;
			// An out-of-range weekday leaves the text empty rather than failing.
			default:
				break;
		}

		timeRanges = "";
		// Time range codes 1 to 4 map to morning, afternoon, night and all day. Any other code
		// leaves timeRanges empty.
		switch (records.getDatas().get(position).getTimeRange()) {
			case 1:
				timeRanges = context
						.getString(R.string.appointment_doctor_detail_morning);
				break;
			case 2:
				timeRanges = context
						.getString(R.string.appointment_doctor_detail_afternoon);
				break;
			case 3:
				timeRanges = context
						.getString(R.string.appointment_doctor_detail_night);
				break;
			case 4:
				timeRanges = context
						.getString(R.string.appointment_doctor_detail_all_day);
				break;
		}

		// Month and day are not zero-padded: a Time.month of 2 and monthDay of 5 give the segments
		// 3 and 5.
		ym = year + "-" + month + "-" + day;
		// Two spaces separate the date from the weekday, and the time range follows the weekday
		// with no separator.
		holder.dateView.setText(String.format(context
				.getString(R.string.appointment_record_date), ym + "  "
				+ weekDay + timeRanges));

		// The listener is replaced on every bind, so a recycled row always reports its current
		// position.
		holder.recordLayout
				.setOnClickListener(new AppointmentRecordClickListener(this,
						position));
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		RelativeLayout recordLayout;
		TextView patientNameView;
		TextView hospitalView;
		TextView doctorView;
		TextView dateView;
	}
}
