package cn.velmeria.health.ui.inquiry;

import java.util.List;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.CheckRecordInfo;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * A page of check records for CheckRecordListUI: a refresh replaces the list (and the cached
 * first page), a load-more appends; the cursor moves to the last record's insert time, and more
 * can be loaded while fewer records are shown than the server holds.
 */
class CheckRecordListCallback implements OnResultListener<ListData<CheckRecordInfo>> {
	private final CheckRecordListUI activity;
	private final boolean clearRecords;

	CheckRecordListCallback(CheckRecordListUI activity, boolean clearRecords) {
		this.activity = activity;
		this.clearRecords = clearRecords;
	}

	@Override
	public void onResult(int code, ListData<CheckRecordInfo> result) {
		if (code == 0) {
			List<CheckRecordInfo> records = result.getDatas();
			if (clearRecords) {
				activity.getCacheManager().putList("key_check_record_list", records);
				activity.recordAdapter.setCheckRecords(records);
			} else {
				activity.recordAdapter.addCheckRecords(records);
			}
			if (records.size() > 0 && records.get(records.size() - 1).getInsertDt() != null) {
				try {
					activity.lastInsertDt = Long.parseLong(records.get(records.size() - 1).getInsertDt().trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			activity.pullRefreshView.setLoadMoreEnable(activity.recordAdapter.getCheckRecords().size() < result.getTotal());
		} else {
			activity.showToast(R.string.request_failed);
		}
		if (clearRecords) {
			activity.pullRefreshView.stopPullRefresh();
		} else {
			activity.pullRefreshView.stopLoadMore();
		}
	}
}
