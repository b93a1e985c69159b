package cn.velmeria.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;

/**
 * "Ask a doctor" on a row. On a measurement row with an unusual reading it opens the doctor list,
 * as the result screen does; on a collected doctor's row it opens the ask screen for that doctor.
 */
class AskDoctorClickListener implements View.OnClickListener {
	private final Context context;
	/** The collected doctor to ask; null on a measurement row. */
	private final DoctorInfo doctor;

	AskDoctorClickListener(NewDataMeasureResultAdapter adapter, int position) {
		this.context = adapter.context;
		this.doctor = null;
	}

	AskDoctorClickListener(UserCollectionDoctorAdapter adapter, DoctorInfo doctor) {
		this.context = adapter.context;
		this.doctor = doctor;
	}

	@Override
	public void onClick(View v) {
		if (doctor != null) {
			Intent intent = new Intent(context, AskDoctorUI.class);
			intent.putExtra(AskDoctorUI.EXTRA_DATA_DOCTOR_ID, doctor.getMemberId());
			context.startActivity(intent);
			return;
		}
		InquiryFrom inquiryFrom = new InquiryFrom(context.getString(R.string.measure_ui_actionbar_title), "1.6");
		GZDoctorListUI.startActivity(context, "", inquiryFrom);
	}
}
