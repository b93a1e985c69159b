package cn.velmeria.health.ui.inquiry;

import cn.velmeria.health.entity.CheckRecordDetail;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * The check record of the inquiry shown on InquiryDetailUI: its check projects are listed; a
 * failure or a record without projects leaves the list hidden.
 */
class CheckDetailCallback implements OnResultListener<CheckRecordDetail> {
	private final InquiryDetailUI ui;

	CheckDetailCallback(InquiryDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public void onResult(int code, CheckRecordDetail detail) {
		if (code != 0 || detail == null || ui.isFinishing()) {
			return;
		}
		ui.showCheckProjects(detail);
	}
}
