package cn.velmeria.health.fragment;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;

/** The consult button of a worrying reading: opens the doctor list to ask about it. */
class BloodPressureConsultListener implements View.OnClickListener {
	private final BloodPressureFragment fragment;

	BloodPressureConsultListener(BloodPressureFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		InquiryFrom inquiryFrom = new InquiryFrom(fragment.getString(R.string.myhealth_briereport_name_bloodpressure), "1.6");
		GZDoctorListUI.startActivity(fragment.getActivity(), "", inquiryFrom);
	}
}
