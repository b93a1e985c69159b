package cn.velmeria.health.fragment;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;

/** The consult button of a worrying reading: opens the doctor list to ask about it. */
class BloodGlucoseConsultListener implements View.OnClickListener {
	private final BloodGlucoseFragment fragment;

	BloodGlucoseConsultListener(BloodGlucoseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		InquiryFrom inquiryFrom = new InquiryFrom(fragment.getString(R.string.myhealth_briereport_name_bloodglucose), "1.6");
		GZDoctorListUI.startActivity(fragment.getActivity(), "", inquiryFrom);
	}
}
