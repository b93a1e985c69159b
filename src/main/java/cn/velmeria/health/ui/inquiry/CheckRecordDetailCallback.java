package cn.velmeria.health.ui.inquiry;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.CheckRecordDetail;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * The loaded check record for CheckRecordDetailUI: the doctor's remarks are split into one per
 * check ("@#%#" between them), then the detail and the result button are drawn. A failure closes
 * the screen.
 */
class CheckRecordDetailCallback implements OnResultListener<CheckRecordDetail> {
	private final CheckRecordDetailUI activity;

	CheckRecordDetailCallback(CheckRecordDetailUI activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int code, CheckRecordDetail detail) {
		activity.dismissIndeterminateProgressDialog();
		if (code != 0 || detail == null) {
			activity.showToast(R.string.net_nonet_tip);
			activity.finish();
			return;
		}
		activity.findViewById(R.id.check_record_detail_container).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.check_record_detal_bottom_bar).setVisibility(View.VISIBLE);
		activity.checkRecordDetail = detail;
		if (detail.getCheckDocRemark() != null) {
			for (String remark : detail.getCheckDocRemark().split("@#%#")) {
				activity.checkComments.add(remark);
			}
		}
		activity.bindDetail(detail);
		activity.bindResultButton(detail);
	}
}
