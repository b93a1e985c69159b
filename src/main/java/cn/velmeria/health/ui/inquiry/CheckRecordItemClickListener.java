package cn.velmeria.health.ui.inquiry;

import android.view.View;
import android.widget.AdapterView;

import cn.velmeria.health.entity.CheckProject;
import cn.velmeria.health.entity.CheckRecordInfo;

/**
 * A check row of CheckRecordListUI opens that check's detail. Position 0 is the list's header, so
 * rows start at 1.
 */
class CheckRecordItemClickListener implements AdapterView.OnItemClickListener {
	private final CheckRecordListUI activity;

	CheckRecordItemClickListener(CheckRecordListUI activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position > 0) {
			CheckRecordInfo record = (CheckRecordInfo) activity.recordAdapter.getItem(position - 1);
			int offset = activity.recordAdapter.getOffset(position - 1);
			CheckProject project = record.getCheckProjects().get(offset);
			CheckRecordDetailUI.startActivity(activity, record.getInquiryId(), project, offset);
		}
	}
}
