/*
 * Handles the local-table answer for the single report screen and writes the outcome straight into
 * the fields and views of the SingleReportUI it was built with. The whole list feeds the chart
 * first, even when it is empty. The screen is then either closed or filled from the list's first
 * record. One instanceof chain picks the record's texts, buttons, range colours and device code.
 * The code then starts a bound-device query whose answer goes to the screen's bindDeviceCallback,
 * and draws the range chart.
 */
package cn.velmeria.health.ui;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The single report's stored records: the recent chart gets them all; without records the screen
 * closes; else the newest one fills the value, unit, time, advice and the buttons of its type
 * (ask-doctor for worrying colours), the bound device of the type is looked up and the range bar
 * shows where the value lies.
 */
class MeasureRecordDbCallback implements MeasureRecordManager.IOnGetRecordFromDbCallback {
	/**
	 * The screen whose views and fields this callback writes; measureResults and measureResult are
	 * left here for the rest of the screen to read.
	 */
	private final SingleReportUI ui;

	MeasureRecordDbCallback(SingleReportUI ui) {
		this.ui = ui;
	}

	/**
	 * The state argument is not read; only the list decides what is shown.
	 */
	@Override
	public void onGetRecordFromDbStateChanged(int state, ArrayList<BaseMeasureResult> list) {
		ui.recentlyLayout.setVisibility(View.VISIBLE);
		// The type is worked out before the empty check because the chart is set up in both cases;
		// an empty list gives type 0.
		int type = list.isEmpty() ? 0 : typeOf(list.get(0));
		LineChartView.setupLineChartView(ui.chartView, type, list);
		ui.measureResults = list;
		// The chart and measureResults are already set by this point, so closing on an empty list
		// comes after them.
		if (list.size() == 0) {
			ui.finish();
			return;
		}
		// The first entry is taken as the one to show; the list is not sorted here.
		ui.measureResult = list.get(0);
		BaseMeasureResult result = ui.measureResult;
		// The colour value is the only input to the ask-doctor choice, and the codes that trigger
		// it differ per type: blood pressure 2, 9, 10, 11; heart rate 3, 9; blood sugar 3, 5, 7,
		// 9; BMI 4, 9, 11.
		int colorValue = result.getColorValue();
		// This must run before the check at the end, which reads the range view's visibility to
		// decide whether to draw the range chart.
		ui.updateRangeVisibility();
		// This is a full date-time; the step and sleep branches overwrite it with a date alone.
		ui.timeText.setText(DateUtils.formatMillisecondToShowDt(result.getInsertDt()));
		// This stays null when the record matches no branch, which skips the range chart.
		ArrayList<Integer> colors = null;
		// A value of 0 means no device lookup; height keeps 0, so it gets no bound-device query.
		int deviceType = 0;
		if (result instanceof BloodPressureInfo) {
			BloodPressureInfo info = (BloodPressureInfo) result;
			// Blood pressure and heart rate share device code 1 and the blood pressure measure
			// label.
			deviceType = 1;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_blood_pressure_measure));
			if (colorValue == 2 || colorValue == 9 || colorValue == 10 || colorValue == 11) {
				ui.askDoctorButton.setVisibility(View.VISIBLE);
			}
			// INVISIBLE rather than GONE keeps the pill's space in the layout when there was no
			// medication.
			ui.pillImage.setVisibility(info.getIsMedication() == 1 ? View.VISIBLE : View.INVISIBLE);
			ui.unitText.setText(ui.getString(R.string.unit_bloodpresure));
			// Shown as systolic over diastolic, e.g. 120 and 80 give "120/80".
			ui.valuesText.setText(info.getSysValue() + "/" + info.getDiaValue());
			ui.handInputButton.setVisibility(View.VISIBLE);
			colors = ColorUtil.getBloodPressureRangeColor();
		} else if (result instanceof HeightInfo) {
			ui.handInputButton.setVisibility(View.VISIBLE);
			ui.unitText.setText(ui.getString(R.string.unit_height));
			ui.valuesText.setText(((HeightInfo) result).getHeight() + "");
			colors = ColorUtil.getHeightRangeColor();
		} else if (result instanceof HeartRateInfo) {
			deviceType = 1;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_blood_pressure_measure));
			if (colorValue == 3 || colorValue == 9) {
				ui.askDoctorButton.setVisibility(View.VISIBLE);
			}
			ui.unitText.setText(ui.getString(R.string.unit_heartrate));
			ui.valuesText.setText(((HeartRateInfo) result).getHeartRateValue() + "");
			ui.handInputButton.setVisibility(View.VISIBLE);
			colors = ColorUtil.getHeartRateRangeColor();
		} else if (result instanceof BloodSugarInfo) {
			BloodSugarInfo info = (BloodSugarInfo) result;
			deviceType = 7;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_blood_glucose_measure));
			ui.handInputButton.setVisibility(View.VISIBLE);
			if (colorValue == 3 || colorValue == 5 || colorValue == 7 || colorValue == 9) {
				ui.askDoctorButton.setVisibility(View.VISIBLE);
			}
			// Medication is flagged as 1, as for blood pressure.
			ui.pillImage.setVisibility(info.getIsMedication() == 1 ? View.VISIBLE : View.INVISIBLE);
			// The meal state text is set only for blood sugar.
			ui.mealText.setText(HealthDataPauseUtil.getUserEatStateDesc(info.getUserState()));
			ui.unitText.setText(ui.getString(R.string.unit_bloodglucose));
			ui.valuesText.setText(info.getSugarValue() + "");
			colors = ColorUtil.getBloodGlucoseRangeColor();
		} else if (result instanceof BMIInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			if (colorValue == 4 || colorValue == 9 || colorValue == 11) {
				ui.askDoctorButton.setVisibility(View.VISIBLE);
			}
			ui.unitText.setText(ui.getString(R.string.unit_bmi));
			ui.valuesText.setText(((BMIInfo) result).getBmiValue() + "");
			colors = ColorUtil.getBMIRangeColor();
		} else if (result instanceof WeightInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.handInputButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			ui.unitText.setText(ui.getString(R.string.unit_weight));
			ui.valuesText.setText(((WeightInfo) result).getWeight() + "");
			// Weight reuses the BMI range colours.
			colors = ColorUtil.getBMIRangeColor();
		} else if (result instanceof BMRInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			ui.unitText.setText(ui.getString(R.string.unit_calorie));
			ui.valuesText.setText(((BMRInfo) result).getBmr() + "");
			colors = ColorUtil.getBasicMetabolismRangeColor();
		} else if (result instanceof WaterInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			ui.unitText.setText(ui.getString(R.string.unit_percent));
			ui.valuesText.setText(((WaterInfo) result).getWaterRate() + "");
			colors = ColorUtil.getWaterRangeColor();
		} else if (result instanceof VisceralFatInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			ui.valuesText.setText(((VisceralFatInfo) result).getVisceralFatRate() + "");
			colors = ColorUtil.getVisceralFatRangeColor();
		} else if (result instanceof StepCountInfo) {
			// Steps and sleep share device code 4 and show a sync label instead of a measure
			// label.
			deviceType = 4;
			ui.timeText.setText(DateUtils.millisecondToDate(result.getInsertDt()));
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.singlemeasure_syncbutton));
			ui.unitText.setText(ui.getString(R.string.unit_step));
			ui.valuesText.setText(((StepCountInfo) result).getStepValue() + "");
			// The goal label is filled only for steps.
			ui.goalText.setText(ui.getString(R.string.myhealth_briereport_goal));
			colors = ColorUtil.getStepCountRangeColor();
		} else if (result instanceof SleepInfo) {
			deviceType = 4;
			ui.timeText.setText(DateUtils.millisecondToDate(result.getInsertDt()));
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.singlemeasure_syncbutton));
			ui.unitText.setText(ui.getString(R.string.unit_hour));
			ui.valuesText.setText(((SleepInfo) result).getSleepTime() + "");
			colors = ColorUtil.getSleepRangeColor();
		} else if (result instanceof MuscleRateInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			ui.unitText.setText(ui.getString(R.string.unit_percent));
			ui.valuesText.setText(((MuscleRateInfo) result).getMuscleRate() + "");
			colors = ColorUtil.getMuscleRateRangeColor();
		} else if (result instanceof FatRateInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			ui.unitText.setText(ui.getString(R.string.unit_percent));
			ui.valuesText.setText(((FatRateInfo) result).getFatRate() + "");
			colors = ColorUtil.getFateRateRangeColor();
		} else if (result instanceof BoneInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			ui.unitText.setText(ui.getString(R.string.unit_weight));
			ui.valuesText.setText(((BoneInfo) result).getBoneValue() + "");
			colors = ColorUtil.getBoneRangeColor();
		} else if (result instanceof ProteinInfo) {
			deviceType = 2;
			ui.equipmentMeasureButton.setVisibility(View.VISIBLE);
			ui.equipmentMeasureButton.setText(ui.getString(R.string.measure_physique_measure));
			ui.unitText.setText(ui.getString(R.string.unit_percent));
			// Going through the decimal string avoids binary rounding before the point is moved,
			// and intValue truncates. For example, 0.29 becomes "0.29", then 29.00, then 29, where
			// a direct double could give 28.999… and then 28. 0.185 gives 18.
			ui.valuesText.setText(new BigDecimal(String.valueOf(((ProteinInfo) result).getProteinValue())).movePointRight(2).intValue() + "");
			colors = ColorUtil.getProteinRangeColor();
		}
		// The short description is applied for every type, including one that matched no branch.
		ui.healthTipsText.setText(result.getShortDesc());
		// The query uses the logged-in user's id and the device code set above.
		if (deviceType != 0) {
			DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), deviceType,
					ui.bindDeviceCallback);
		}
		// Drawing needs all three: the range view made visible by updateRangeVisibility, and a
		// non-empty colour list from a matched branch.
		if (ui.rangeView.getVisibility() == View.VISIBLE && colors != null && colors.size() > 0) {
			ui.showRangeChart(result, colors);
		}
	}

	/** The record type code of a reading, from its kind. */
	private static int typeOf(BaseMeasureResult r) {
		// These codes are the chart type passed to setupLineChartView. The checks run in a fixed
		// order and the first match wins. A reading that is none of these kinds falls back to its
		// own getType.
		if (r instanceof BloodPressureInfo) return 1;
		if (r instanceof HeightInfo) return 2;
		if (r instanceof WeightInfo) return 3;
		if (r instanceof HeartRateInfo) return 4;
		if (r instanceof BloodSugarInfo) return 5;
		if (r instanceof BMRInfo) return 7;
		if (r instanceof WaterInfo) return 8;
		if (r instanceof VisceralFatInfo) return 9;
		if (r instanceof BMIInfo) return 10;
		if (r instanceof StepCountInfo) return 11;
		if (r instanceof SleepInfo) return 12;
		if (r instanceof MuscleRateInfo) return 14;
		if (r instanceof FatRateInfo) return 15;
		if (r instanceof BoneInfo) return 16;
		if (r instanceof ProteinInfo) return 17;
		return r.getType();
	}
}
