package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.util.DateUtils;

/**
 * Last night's sleep beside a bracelet's steps: only the record kept for yesterday noon is used; it
 * replaces the other items, with its rating when it has one.
 */
class YesterdaySleepCallback implements MeasureRecordManager.IOnGetLastRecordFromDbCallback {
	private final MeasureResultUI ui;

	YesterdaySleepCallback(MeasureResultUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetLastRecordFromDbStateChanged(int state, BaseMeasureResult record) {
		if (record != null && record.getInsertDt() == DateUtils.getYesterdayTime(12)) {
			SleepInfo sleepInfo = (SleepInfo) record;
			ui.otherDataLayout.removeAllViews();
			if (sleepInfo.getColorValue() != 0) {
				ui.addIndicatorView(12, sleepInfo.getSleepTime() + "", sleepInfo.getRangeDesc(), sleepInfo.getColorValue(), false);
			} else {
				ui.addIndicatorView(12, sleepInfo.getSleepTime() + "", "", 0, true);
			}
		}
	}
}
