/*
 * Answers a last-record lookup from the database for one row's holder; only a SleepInfo result
 * changes the row, and a null or other result leaves it as it is, whatever the state.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.manager.health.MeasureRecordManager;

/**
 * Adds yesterday's sleep (type 12) to a step count row when the records hold it.
 */
class YesterdaySleepCallback implements MeasureRecordManager.IOnGetLastRecordFromDbCallback {
	private final NewDataMeasureResultAdapter adapter;
	private final NewDataMeasureResultAdapter.ViewHolder holder;

	YesterdaySleepCallback(NewDataMeasureResultAdapter adapter, NewDataMeasureResultAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onGetLastRecordFromDbStateChanged(int state, BaseMeasureResult baseMeasureResult) {
		if (baseMeasureResult instanceof SleepInfo) {
			SleepInfo sleepInfo = (SleepInfo) baseMeasureResult;
			// The extra area is shown and emptied before adding, so a repeated answer for the same
			// holder leaves a single sleep item.
			holder.showOtherData();
			holder.clearOtherData();
			// The last argument is true when the colour is 0 or the range text is null or blank;
			// colour 0 with a non-empty range text still passes true.
			holder.addOtherResultItem(12, "" + sleepInfo.getSleepTime(), sleepInfo.getRangeDesc(), sleepInfo.getColorValue(),
					sleepInfo.getColorValue() == 0 || sleepInfo.getRangeDesc() == null || sleepInfo.getRangeDesc().trim().length() == 0);
		}
	}
}
