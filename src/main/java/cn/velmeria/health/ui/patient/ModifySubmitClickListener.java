package cn.velmeria.health.ui.patient;

import android.text.TextUtils;
import android.view.View;

import cn.velmeria.health.util.common.IdCardUtil;

/**
 * Submit of the changed person: a masked ID card or phone stands for the original one; the others
 * are checked as when adding; sex and age come from the ID card.
 */
class ModifySubmitClickListener implements View.OnClickListener {
	private final ModifyVisitingPerson activity;

	ModifySubmitClickListener(ModifyVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String name = activity.validateName();
		if (TextUtils.isEmpty(name)) {
			return;
		}
		String idCard = activity.identityCardEdit.getText().toString().trim();
		if (idCard.equals(activity.maskedIdCard)) {
			idCard = activity.originalIdCard;
		} else {
			idCard = activity.validateIdCard();
			if (TextUtils.isEmpty(idCard)) {
				return;
			}
		}
		String phone = activity.phoneEdit.getText().toString().trim();
		if (phone.equals(activity.maskedPhone)) {
			phone = activity.originalPhone;
		} else {
			phone = activity.validatePhone();
			if (TextUtils.isEmpty(phone)) {
				return;
			}
		}
		String address = activity.addressText.getText().toString().trim();
		activity.updatePatient(name, idCard, address, phone, IdCardUtil.getGender(idCard), IdCardUtil.getAge(idCard));
	}
}
