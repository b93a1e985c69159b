package cn.velmeria.health.adapter;

import cn.velmeria.health.R;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * Answer of a set-default request: closes the progress dialog; a failure shows a toast (on success
 * the manager's change listeners redraw the list).
 */
class SetDefaultCallback implements OnResultListener<Integer> {
	private final OptionalPatientManageAdapter adapter;

	SetDefaultCallback(OptionalPatientManageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onResult(int code, Integer data) {
		adapter.mContext.dismissIndeterminateProgressDialog();
		if (code != 0) {
			adapter.mContext.showToast(R.string.connect_failed);
		}
	}
}
