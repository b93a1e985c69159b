package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;

/**
 * "Ask a doctor" on a row with an unusual reading: opens the doctor list, as the result screen
 * does.
 */
class AskDoctorClickListener implements View.OnClickListener {
	private final NewDataMeasureResultAdapter adapter;
	private final int position;

	AskDoctorClickListener(NewDataMeasureResultAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		InquiryFrom inquiryFrom = new InquiryFrom(adapter.context.getString(R.string.measure_ui_actionbar_title), "1.6");
		GZDoctorListUI.startActivity(adapter.context, "", inquiryFrom);
	}
}
