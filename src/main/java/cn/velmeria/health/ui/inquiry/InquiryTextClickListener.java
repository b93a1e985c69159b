/*
 * Handles the inquiry-again tap on InquiryDetailUI: it builds a VideoDoctorInfo from the doctor
 * fields of the inquiry shown there and hands it to the screen's addTask after showing a progress
 * dialog.
 */
package cn.velmeria.health.ui.inquiry;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.VideoDoctorInfo;

/**
 * The inquiry-again button of InquiryDetailUI: joins the queue of the inquiry's doctor again.
 */
class InquiryTextClickListener implements View.OnClickListener {
	private final InquiryDetailUI ui;

	InquiryTextClickListener(InquiryDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View v) {
		// Nothing happens until the detail screen holds an inquiry.
		if (ui.inquiryInfo == null) {
			return;
		}
		VideoDoctorInfo doctorInfo = new VideoDoctorInfo();
		doctorInfo.setId(ui.inquiryInfo.getDocId());
		doctorInfo.setName(ui.inquiryInfo.getDoctorName());
		doctorInfo.setBelong(ui.inquiryInfo.getBelong());
		doctorInfo.setAvatarUrl(ui.inquiryInfo.getAvatarUrl());
		ui.showIndeterminateProgressDialog(R.string.videl_list_get_doctor_info, false);
		ui.addTask(doctorInfo);
	}
}
