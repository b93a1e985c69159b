package cn.velmeria.health.ui.patient;

import android.text.TextUtils;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.manager.patient.PatientManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.common.IdCardUtil;

/**
 * Submit of the new person: each field is checked in turn (the first failing one shows its toast
 * and stops); sex and age come from the ID card; the person is added through PatientManager, and
 * the form closes once the server stored it.
 */
class AddSubmitClickListener implements View.OnClickListener, OnResultListener<Integer> {
	private final AddVisitingPerson activity;

	AddSubmitClickListener(AddVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String name = activity.validateName();
		if (TextUtils.isEmpty(name)) {
			return;
		}
		String idCard = activity.validateIdCard();
		if (TextUtils.isEmpty(idCard)) {
			return;
		}
		String address = activity.addressText.getText().toString().trim();
		String phone = activity.validatePhone();
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		PatientInfo info = new PatientInfo();
		info.setName(name);
		info.setIdCard(idCard);
		info.setAddress(address);
		info.setPhone(phone);
		info.setSex(IdCardUtil.getGender(idCard));
		info.setAge(IdCardUtil.getAge(idCard));
		activity.showIndeterminateProgressDialog(R.string.activity_modify_visiting_person_info_uploading);
		PatientManager.getInstances().addPatientInfo(info, this);
	}

	@Override
	public void onResult(int code, Integer data) {
		activity.dismissIndeterminateProgressDialog();
		if (code == 0) {
			activity.setResult(android.app.Activity.RESULT_OK);
			activity.finish();
		} else if (code == -992) {
			activity.showToast(R.string.activity_add_visiting_person_exist_idcard_tip);
		} else {
			activity.showToast(R.string.connect_failed);
		}
	}
}
