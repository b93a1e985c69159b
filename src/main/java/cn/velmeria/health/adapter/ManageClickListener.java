package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.PatientInfo;

/**
 * Clicks of a managed patient row: set default, modify or remove the patient whose position is the
 * clicked view's tag.
 */
class ManageClickListener implements View.OnClickListener {
	private final OptionalPatientManageAdapter adapter;

	ManageClickListener(OptionalPatientManageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		PatientInfo patient = adapter.mPatients.get((Integer) v.getTag());
		switch (v.getId()) {
		case R.id.optional_patient_set_default_view:
			adapter.setDefault(patient);
			break;
		case R.id.optional_patient_modify_tv:
			adapter.openModify(patient);
			break;
		case R.id.optional_patient_remove_tv:
			adapter.confirmRemove(patient);
			break;
		default:
			break;
		}
	}
}
