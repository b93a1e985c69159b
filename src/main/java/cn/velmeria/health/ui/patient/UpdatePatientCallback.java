package cn.velmeria.health.ui.patient;

import android.app.Activity;

import cn.velmeria.health.R;
import cn.velmeria.health.old.task.OnResultListener;

/** Answer of the change request: closes the progress dialog; stored, the form closes, else a toast. */
class UpdatePatientCallback implements OnResultListener<Integer> {
	private final ModifyVisitingPerson activity;

	UpdatePatientCallback(ModifyVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int code, Integer data) {
		activity.dismissIndeterminateProgressDialog();
		if (code == 0) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else if (code == -986) {
			activity.showToast(R.string.activity_modify_visiting_person_info_id_number_error);
		} else {
			activity.showToast(R.string.connect_failed);
		}
	}
}
