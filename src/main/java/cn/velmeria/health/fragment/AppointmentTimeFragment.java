/*
 * Shows a doctor's schedule for the week that starts tomorrow, with one row per shift and a
 * reserve button on each. onCreate reads the hospital, department and doctor Parcelables and
 * throws if the arguments are missing. onCreateView finds the views, clears the row container and
 * calls loadShiftCases. That method shows a progress dialog and asks RegistrationManager for
 * shifts between two yyyyMMdd dates, passing a ShiftCaseListCallback bound to this fragment.
 * addShiftItems turns the shifts into rows, using getWeekdayName and getDaySectionName for the
 * labels. Shifts with remaining slots get a ReserveClickListener, and the rest show a disabled
 * "full" button.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.manager.registration.RegistrationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AppointmentTimeFragment extends BaseFragment {

	private final static int daySectionMorning = 1;		// 上午
	private final static int daySectionAfternoon = 2;	// 下午
	private final static int daySectionNight = 3;		// 晚上
	/**
	 * These values line up with Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7, so
	 * getWeekdayName can switch on the result directly.
	 */
	private final static int weekdaySunday = 1;
	private final static int weekdayMonday = 2;
	private final static int weekdayTuesday = 3;
	private final static int weekdayWednesday = 4;
	private final static int weekdayThursday = 5;
	private final static int weekdayFriday = 6;
	private final static int weekdaySaturday = 7;

	ExpertInfo expertInfo;
	HospitalInfo hospitalInfo;
	DepartmentInfo departmentInfo;

	private View rootView;
	private LinearLayout jobContainer; // 排班时间列表
	TextView seeMoreView;
	/**
	 * Set by loadShiftCases to the end of the requested range, 7 days after the start.
	 */
	private long weekEndMillis;
	/**
	 * The pattern formats both ends of the range, so the requested dates are 8-digit strings.
	 * addShiftItems expects shift dates in the same 8-character form.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private RegistrationManager registrationManager;
	View divider;
	TextView noTimeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view survives view recreation on the same instance. The rows it held are
		// cleared below before reloading so they are not duplicated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_reservation_time_tab, container, false);
		}
		initView();
		jobContainer.removeAllViews();
		// The range starts 24 hours from now: 1000 * 60 * 60 * 24 = 86,400,000 ms, which is still
		// today's time tomorrow.
		loadShiftCases(System.currentTimeMillis() + (1000 * 60 * 60 * 24));
		return rootView;
	}

	private void loadShiftCases(long startMillis) {
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. This is below Integer.MAX_VALUE, so the int
		// product does not overflow before it is added to the long start.
		weekEndMillis = startMillis + 7 * 24 * 60 * 60 * 1000;
		String startDate = dateFormat.format(startMillis);
		String endDate = dateFormat.format(weekEndMillis);
		// The progress dialog is shown before the request is sent, and nothing in this class
		// dismisses it.
		getBaseActivity().showIndeterminateProgressDialog(R.string.refresh_refreshing);
		registrationManager.getShiftCaseList(hospitalInfo.getId(), departmentInfo.getId(), expertInfo.getId(), startDate, endDate, new ShiftCaseListCallback(this));
	}

	private void setupSeeMoreClick(final List<ShiftCaseList> list) {
		seeMoreView.setOnClickListener(new SeeMoreTimeClickListener(this, list));
	}

	private void loadArguments() {
		// Unlike the introduction tab, this fragment refuses to start without arguments, because
		// every request uses all three ids.
		if (getArguments() == null) {
			throw new RuntimeException("请传入参数：mHospitalInfo，mDepartmentInfo，mDoctorInfo");
		}
		hospitalInfo = getArguments().getParcelable("mHospitalInfo");
		departmentInfo = getArguments().getParcelable("mDepartmentInfo");
		expertInfo = getArguments().getParcelable("mDoctorInfo");
	}

	private void initView() {
		jobContainer = (LinearLayout) rootView.findViewById(R.id.fragment_reservation_time_tab_job);
		divider = rootView.findViewById(R.id.fragment_reservation_time_tab_divider2);
		seeMoreView = (TextView) rootView.findViewById(R.id.fragment_reservation_time_tab_see_more);
		registrationManager = RegistrationManager.getInstance();
		noTimeView = (TextView) rootView.findViewById(R.id.fragment_reservation_notime_tab);
	}

	/**
	 * Appends one inflated row per list entry to jobContainer, in list order, and does not clear
	 * existing rows first. The container is passed as the parent only to resolve layout params,
	 * and the row is attached by addView at the end.
	 */
	final void addShiftItems(List<ShiftCaseList> schedulesList) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (int i = 0; i < schedulesList.size(); i++) {
			ShiftCaseList shiftCaseList = schedulesList.get(i);
			View itemView = inflater.inflate(R.layout.item_fragment_reservation_time_tab, jobContainer, false);
			TextView expertTv = (TextView) itemView.findViewById(R.id.item_fragment_reservation_week_expert);
			TextView dateTv = (TextView) itemView.findViewById(R.id.item_fragment_reservation_time_tab_date);
			TextView timeTv = (TextView) itemView.findViewById(R.id.item_fragment_reservation_time_tab_time);
			Button reservationBtn = (Button) itemView.findViewById(R.id.item_fragment_reservation_time_tab_reservationState);
			String dateStr = "";
			String weekStr = "";
			String shiftDate = shiftCaseList.getShiftDate();
			// Only an 8-character date is split, as positions 0-4, 4-6 and 6-8, and joined with
			// dashes. Any other length leaves both the date and the weekday empty.
			if (shiftDate.length() == 8) {
				String year = shiftDate.substring(0, 4);
				String month = shiftDate.substring(4, 6);
				String day = shiftDate.substring(6, 8);
				dateStr = year + "-" + month + "-" + day;
				dateTv.setText(dateStr);
				weekStr = getWeekdayName(year, month, day);
			} else {
				dateTv.setText(dateStr);
			}
			expertTv.setText(shiftCaseList.getClinicName());
			// The weekday and the day section are joined with no separator. A row with an
			// unparsable date shows only the section.
			timeTv.setText(weekStr + getDaySectionName(shiftCaseList.getDaySection()));
			// A registration total above 0 makes the button clickable. Zero or less disables it
			// and restyles it with the "full" text and colours.
			if (shiftCaseList.getRegTotal() > 0) {
				bindReserveButton(reservationBtn, shiftCaseList);
			} else {
				reservationBtn.setEnabled(false);
				reservationBtn.setBackgroundResource(R.color.appointment_info_bg);
				reservationBtn.setTextColor(getResources().getColor(R.color.appointment_info_input));
				reservationBtn.setText(getString(R.string.appointment_doctor_detail_state_full));
			}
			jobContainer.addView(itemView);
		}
	}

	private String getWeekdayName(String year, String month, String day) {
		String weekStr = "";
		Calendar calendar = GregorianCalendar.getInstance();
		// Calendar months are zero-based, so the parsed month is reduced by one. A month string of
		// "03" becomes 2, which is MARCH. Non-numeric parts make parseInt throw.
		calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// There is no default branch, so any weekday value outside 1-7 returns an empty string.
		switch (dayOfWeek) {
			case weekdaySunday:	
				weekStr = getString(R.string.appointment_doctor_detail_sun);
				break;
			case weekdayMonday:
				weekStr = getString(R.string.appointment_doctor_detail_mon);
				break;
			case weekdayTuesday:
				weekStr = getString(R.string.appointment_doctor_detail_tue);
				break;
			case weekdayWednesday:
				weekStr = getString(R.string.appointment_doctor_detail_wed);
				break;
			case weekdayThursday:
				weekStr = getString(R.string.appointment_doctor_detail_thur);
				break;
			case weekdayFriday:
				weekStr = getString(R.string.appointment_doctor_detail_fri);
				break;
			case weekdaySaturday:
				weekStr = getString(R.string.appointment_doctor_detail_sat);
				break;
		}
		return weekStr;
	}

	private String getDaySectionName(int daySection) {
		String daySectionStr;
		switch (daySection) {
			case daySectionMorning:
				daySectionStr = getString(R.string.appointment_doctor_detail_morning);
				break;
			case daySectionAfternoon:
				daySectionStr = getString(R.string.appointment_doctor_detail_afternoon);
				break;
			case daySectionNight:
				daySectionStr = getString(R.string.appointment_doctor_detail_night);
				break;
			// Any section other than 1, 2 or 3, including 0, is labelled as all day.
			default:
				daySectionStr = getString(R.string.appointment_doctor_detail_all_day);
		}
		return daySectionStr;
	}

	private void bindReserveButton(Button reservationBtn, final ShiftCaseList shiftCaseList) {
		reservationBtn.setOnClickListener(new ReserveClickListener(this, shiftCaseList));
	}

}
