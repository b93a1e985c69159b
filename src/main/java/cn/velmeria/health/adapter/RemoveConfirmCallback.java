package cn.velmeria.health.adapter;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.OptionalPatientRemoveDialog;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * Confirmed removal of a patient: asks the manager to delete it, with a progress dialog until the
 * answer; a failure shows a toast (on success the manager's change listeners redraw the list).
 */
class RemoveConfirmCallback implements OptionalPatientRemoveDialog.RemoveOptionalPatientListener, OnResultListener<Integer> {
	private final OptionalPatientManageAdapter adapter;

	RemoveConfirmCallback(OptionalPatientManageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onRemove(PatientInfo patient) {
		adapter.mManager.deletePatientInfo(patient, this);
		adapter.mContext.showIndeterminateProgressDialog(R.string.activity_modify_visiting_person_info_uploading);
	}

	@Override
	public void onResult(int code, Integer data) {
		adapter.mContext.dismissIndeterminateProgressDialog();
		if (code != 0) {
			adapter.mContext.showToast(R.string.delete_failed);
		}
	}
}
