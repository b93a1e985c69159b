/*
 * One object serves as both callbacks of a chain. The local save calls
 * onSaveMeasureResultStateChanged, which starts the step upload with this same object as its
 * callback. The upload's answer then passes the collected readings to dispatchMeasureResult.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.util.DateUtils;

import java.util.ArrayList;

/**
 * Yesterday's steps from a bracelet sync were kept locally: they are uploaded (dated yesterday
 * morning), and then today's reading goes on to the new-data screen.
 */
class BraceletSaveCallback implements MesureDataSaveManager.IOnSaveMeasureResultCallback, MesureDataSaveManager.IOnSaveSCMesureResultCallback {
	private final DeviceMeasureUI ui;
	private final int stepCount;
	private final BraceletMeasureResult result;
	private final ArrayList<MeasureResultBase> measureResults;
	private final boolean isBle;

	BraceletSaveCallback(DeviceMeasureUI ui, int stepCount, BraceletMeasureResult result,
			ArrayList<MeasureResultBase> measureResults, boolean isBle) {
		this.ui = ui;
		this.stepCount = stepCount;
		this.result = result;
		this.measureResults = measureResults;
		this.isBle = isBle;
	}

	@Override
	public void onSaveMeasureResultStateChanged() {
		MesureDataSaveManager.getInstance().uploadSCMeasureResult(stepCount, result.getStepSegmentDatas(), ui.deviceType,
				DateUtils.getYesterdayTimesmorning(), this);
	}

	@Override
	public void onSaveSCMesureResultStateChanged(int state, StepCountInfo sci) {
		// This runs whatever state the upload reports, so a failed upload still lets the readings
		// through; state and sci are not used.
		ui.dispatchMeasureResult(measureResults, isBle);
	}
}
