/*
 * An adapter that turns one measurement session into list rows, one row per main result (blood
 * pressure, weight, blood sugar or step count). Extra readings such as heart rate or the eight
 * body-composition values are drawn inside the main row. getView reuses or inflates a row and its
 * ViewHolder, resets the connecting area, then bindItem fills text, range chart, buttons and extra
 * data according to the result's type and color value. Each holder posts state codes to its own
 * Handler, which reacts after binding returns. The update methods change the shared
 * NewDataMeasureResult and redraw; the extra-result path uses the pendingOtherCount that bindItem
 * sets.
 */
package cn.velmeria.health.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HConstant;
import cn.velmeria.health.customView.chart.RangeView;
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
import cn.velmeria.health.entity.NewDataMeasureResult;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.List;
import java.util.Map;

public class NewDataMeasureResultAdapter extends BaseAdapter {

	/**
	 * Posted to the holder's stateHandler from bindItem whenever the result has a positive color
	 * value; the other state codes (0 to 3) are passed as bare literals.
	 */
	private static final int	MSG_SHOW_CONNECTED	= 4;

	private static final int	DELAY_MILLIS		= 500;

	private static final int	TYPE_NONE			= 0;

	private static final int	TYPE_BLOOD_PRESSURE	= 1;

	private static final int	TYPE_TWO			= 2;

	private static final int	TYPE_WEIGHT			= 3;

	Context						context;

	private NewDataMeasureResult	measureResult;

	List<BaseMeasureResult>		results;

	Map<Integer, BaseMeasureResult>	otherResults;

	IOnPillBtnClickListener		pillListener;

	IOnMealBtnClickListener		mealListener;

	/**
	 * Index 0 holds the localized "yes" and index 1 holds "no", both filled once in the
	 * constructor.
	 */
	String[]					yesNoLabels;

	/**
	 * Loaded once from the user_eat_states string array resource.
	 */
	String[]					eatStateLabels;

	public NewDataMeasureResultAdapter(Context context, NewDataMeasureResult measureResult, IOnPillBtnClickListener pillListener,
			IOnMealBtnClickListener mealListener) {
		super();
		this.context = context;
		this.measureResult = measureResult;
		// The results list and the otherResults map are read once here, so measureResult must not
		// be null. Rows are results entries; otherResults are looked up by type key while a row
		// binds.
		this.results = this.measureResult.getResults();
		this.otherResults = this.measureResult.getOtherResults();
		this.pillListener = pillListener;
		this.mealListener = mealListener;

		yesNoLabels = new String[] { this.context.getString(R.string.yes), this.context.getString(R.string.no) };
		eatStateLabels = this.context.getResources().getStringArray(R.array.user_eat_states);
	}

	/**
	 * 更新一项数据
	 */
	public void updateOneResult(BaseMeasureResult result) {
		// The merge happens in the entity; notifyDataSetChanged then makes the list call getView
		// again for the visible rows.
		measureResult.updateResult(result);
		notifyDataSetChanged();
	}

	/**
	 * bindItem sets this for each row it binds: 1 for blood pressure (heart rate), 8 for weight,
	 * and 0 for blood sugar and steps. Other types leave it unchanged. It is one field for the
	 * whole adapter, so it holds the value of the last row bound. Example: binding a weight row
	 * sets 8, and only the eighth following updateOneOtherResult call redraws.
	 */
	private int	pendingOtherCount;

	/**
	 * 更新一项其他数据
	 */
	public void updateOneOtherResult(BaseMeasureResult result) {
		// Redraws when the count reaches zero or below, so the list refreshes after the last
		// expected extra result rather than once per expected result.
		measureResult.updateOneOtherResult(result);
		pendingOtherCount--;
		if (pendingOtherCount <= 0) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 增加结果数据
	 */
	public void addGSMResults(List<BaseMeasureResult> list) {
		measureResult.addResults(list);
		notifyDataSetChanged();
	}

	/**
	 * 主要结果提交失败
	 */
	public void setMainResultUploadFailed() {
		// Only the first result whose type is not 5 gets the failed flag, and the loop then stops.
		// The redraw sits inside the if, so a list with only type-5 results is neither marked nor
		// redrawn.
		for (BaseMeasureResult result : results) {
			if (result.getType() != 5) {
				result.setUploadFailed(true);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// Only main results count as rows; otherResults entries are drawn inside a row and add no
		// rows of their own.
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// attachToRoot is false because the ListView attaches the row itself. The holder is kept
		// as the view's tag, so a recycled row brings back the same holder, with its Handler and
		// animators.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_data_measure_result, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.findViewsById(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled row may still show the previous row's connecting icon or failure image, so
		// these views return to a known state before binding.
		resetViewHolder(holder);
		bindItem(position, holder);
		return convertView;
	}

	/**
	 * 重置ViewHolder
	 */
	private void resetViewHolder(ViewHolder holder) {
		holder.connectingLayout.setVisibility(View.GONE);
		holder.connectingIcon.setVisibility(View.INVISIBLE);
		holder.connectingUpIcon.setVisibility(View.INVISIBLE);
		holder.connectingIcon.setImageResource(R.drawable.ic_new_data_cloud);
	}

	/**
	 * 绑定数据
	 */
	private void bindItem(final int position, ViewHolder holder) {
		BaseMeasureResult result = results.get(position);
		String type = "";
		String values = "";
		String unit = "";
		String date = DateUtils.formatMillisecondToShowDt(result.getInsertDt());
		int color = result.getColorValue();
		float per = result.getColorValuePer();
		int resultType = result.getType();
		// A positive color value shows the deep-analysis button alone. The type switch below may
		// also turn on ask-doctor for some colors. The state message is handled after this method
		// returns, not during it.
		if (color > 0) {
			holder.setButtonsVisibility(true, false);
			holder.rangeChart.setNeedDrawGoal(false);
			holder.sendEmptyStateMessage(MSG_SHOW_CONNECTED);
			// For types other than weight, the hint area is hidden here. A weight row sets it
			// through updateOtherDataHint instead.
			if (resultType != 3) {
				holder.line1.setVisibility(View.GONE);
				holder.otherDataHintLayout.setVisibility(View.GONE);
				holder.hint2Text.setVisibility(View.GONE);
				holder.hint3Text.setVisibility(View.GONE);
				holder.hint4Text.setVisibility(View.GONE);
			}
		} else {
			holder.setButtonsVisibility(false, false);
			holder.rangeChart.setVisibility(View.GONE);
			holder.rangeChart.setNeedDrawGoal(false);
			holder.healthTipsLayout.setVisibility(View.GONE);
			holder.line1.setVisibility(View.GONE);
			holder.otherDataHintLayout.setVisibility(View.GONE);
			holder.hint2Text.setVisibility(View.GONE);
			holder.hint3Text.setVisibility(View.GONE);
			holder.hint4Text.setVisibility(View.GONE);
			holder.line2.setVisibility(View.GONE);
			holder.otherDataLayout.setVisibility(View.GONE);
			if (NetworkManager.hasNet() && !result.isUploadFailed()) {
				holder.sendRetryStateMessage(0);
				holder.sendRetryStateMessage(2);
			} else {
				// 没网络或上传失败
				holder.sendEmptyStateMessage(3);
			}
		}
		// 是否显示健康提醒及内容
		String shortDesc = result.getShortDesc();
		// This runs after the branch above, so in the zero-color case a non-empty short
		// description makes the tips layout visible again.
		if (shortDesc != null && shortDesc.length() > 0) {
			holder.showHealthTips(shortDesc);
		}
		// 服药、用餐的点击监听
		PillMealClickListener pillOrMealClickListener = new PillMealClickListener(this, position, holder);
		holder.pillText.setOnClickListener(pillOrMealClickListener);
		holder.mealText.setOnClickListener(pillOrMealClickListener);
		String rangeDesc = result.getRangeDesc();
		// Handles types 1, 3, 5 and 11. For any other type the type, value and unit texts stay
		// empty, while the date, tips and click listeners are still set.
		switch (result.getType()) {
		case 1:
			pendingOtherCount = 1;
			BloodPressureInfo baseMeasureResult = (BloodPressureInfo) result;
			type = context.getString(R.string.myhealth_briereport_name_bloodpressure);
			// The value is shown as systolic/diastolic, for example "120/80".
			values = baseMeasureResult.getSysValue() + "/" + baseMeasureResult.getDiaValue();
			unit = context.getString(R.string.unit_bloodpresure);
			/*
			 * 血压显示服药，不显示用餐和目标达成
			 */
			holder.setPillMealVisibility(true, false);
			holder.goalText.setVisibility(View.GONE);
			holder.pillText.setText(baseMeasureResult.getIsMedication() == 1 ? context.getString(R.string.measure_medication) : context
					.getString(R.string.measure_unmedication));

			// Colors 2, 9, 10 and 11 add the ask-doctor button next to deep analysis. These colors
			// are positive, so they only override the earlier single-button setup.
			switch (color) {
			case 2:
			case 9:
			case 10:
			case 11:
				holder.setButtonsVisibility(true, true);
				break;
			}
			holder.rangeChart.setColor(ColorUtil.getBloodPressureRangeColor());
			holder.rangeChart.setIndex(ColorUtil.getBloodPressureIndexByColor(color), per, rangeDesc, color);
			// Heart rate is stored under key 4 in otherResults. Its range text is hidden when its
			// color is 0 or the text is null or blank. showOtherData runs before clearOtherData,
			// and addOtherResultItem makes line2 visible.
			HeartRateInfo heartRateInfo = (HeartRateInfo) otherResults.get(4);
			if (heartRateInfo != null) {
				holder.showOtherData();
				holder.clearOtherData();
				holder.addOtherResultItem(4, "" + heartRateInfo.getHeartRateValue(),
						heartRateInfo.getRangeDesc(), heartRateInfo.getColorValue(), heartRateInfo.getColorValue() == 0 || heartRateInfo.getRangeDesc() == null
						|| heartRateInfo.getRangeDesc().trim().length() == 0);
			} else {
				holder.hideOtherData();
			}
			break;
		case 3:
			// A weight row expects eight extra readings, one for each slot of the array below.
			pendingOtherCount = 8;
			WeightInfo weightInfo = (WeightInfo) result;
			type = context.getString(R.string.myhealth_briereport_name_weight);
			values = "" + weightInfo.getWeight();
			unit = context.getString(R.string.unit_weight);
			// 服药、用餐、目标达成不显示
			holder.setPillMealVisibility(false, false);
			holder.goalText.setVisibility(View.GONE);
			holder.rangeChart.setColor(ColorUtil.getBMIRangeColor());
			holder.rangeChart.setIndex(ColorUtil.getBMIIndexByColor(color), per, rangeDesc, color);
			switch (color) {
			case 4:
			case 9:
			case 11:
				holder.setButtonsVisibility(true, true);
				break;
			}
			// 称重的八项数据
			BaseMeasureResult[] otherResults_array = new BaseMeasureResult[8];
			int count = 0;
			int unusualCount = 0;
			for (int i = 0; i < otherResults_array.length; i++) {
				// The first eight keys of HConstant.defaultWeightOtherResultsOrder set both the
				// lookup and the display order. Their values are the type keys that
				// bindOtherResult switches on.
				otherResults_array[i] = otherResults.get(HConstant.defaultWeightOtherResultsOrder[i]);
				if (otherResults_array[i] != null){
					count++;
					int thisColor = otherResults_array[i].getColorValue();
					// Colors 0, 6, 12 and 13 count as normal and every other color counts as
					// unusual. Example: eight readings where one has color 4 and the rest color 6
					// give count 8 and unusualCount 1.
					switch (thisColor) {
					case 0:
					case 6:
					case 12:
					case 13:
						break;
					default:
						unusualCount++;
						break;
					}
				}
			}
			// The main color being 0 is passed as resultEmpty, which keeps the "all normal" hint
			// from showing.
			holder.updateOtherDataHint(count, unusualCount, color == 0);
			// The list is drawn only when all eight readings are present, so the passes below
			// never read a null slot. Unusual readings are added first and normal ones after.
			// Example: if only slot 2 is unusual, the order is 2, 0, 1, 3, 4, 5, 6, 7.
			if (count == otherResults_array.length) {
				holder.showOtherData();
				holder.clearOtherData();
				// 加入非正常数据
				if (unusualCount > 0) {
					for (int i = 0; i < otherResults_array.length; i++) {
						int thisColor = otherResults_array[i].getColorValue();
						switch (thisColor) {
						case 0:
						case 6:
						case 12:
						case 13:
							break;
						default:
							holder.bindOtherResult(HConstant.defaultWeightOtherResultsOrder[i], otherResults_array[i]);
							break;
						}

					}
				}
				// 加入正常数据
				for (int i = 0; i < otherResults_array.length; i++) {
					int thisColor = otherResults_array[i].getColorValue();
					switch (thisColor) {
					case 0:
					case 6:
					case 12:
					case 13:
						holder.bindOtherResult(HConstant.defaultWeightOtherResultsOrder[i], otherResults_array[i]);
						break;
					default:
						break;
					}

				}
			} else {
				// 数据不完整
				holder.hideOtherData();
			}
			break;
		case 5:
			// Blood sugar has no extra readings. It shows both the medication and the meal labels,
			// and the meal text comes from the stored user eat state.
			pendingOtherCount = 0;
			BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) result;
			type = context.getString(R.string.myhealth_briereport_name_bloodglucose);
			values = "" + bloodSugarInfo.getSugarValue();
			unit = context.getString(R.string.unit_bloodglucose);
			holder.setPillMealVisibility(true, true);
			holder.goalText.setVisibility(View.GONE);
			holder.pillText.setText(bloodSugarInfo.getIsMedication() == 1 ? context.getString(R.string.measure_medication) : context
					.getString(R.string.measure_unmedication));
			holder.mealText.setText(HealthDataPauseUtil.getUserEatStateDesc(bloodSugarInfo.getUserState()));
			// Colors 3, 5, 7 and 9 add the ask-doctor button.
			switch (color) {
			case 3:
			case 5:
			case 7:
			case 9:
				holder.setButtonsVisibility(true, true);
				break;
			}
			holder.rangeChart.setColor(ColorUtil.getBloodGlucoseRangeColor());
			holder.rangeChart.setIndex(ColorUtil.getBloodGlucoseIndexByColor(color), per, rangeDesc, color);
			holder.hideOtherData();
			break;
		case 11:
			// 没有其他结果
			pendingOtherCount = 0;
			StepCountInfo stepCountInfo = (StepCountInfo) result;
			type = context.getString(R.string.myhealth_briereport_name_step);
			// Step rows overwrite the date computed above with millisecondToDate instead of the
			// display format.
			date = DateUtils.millisecondToDate(stepCountInfo.getInsertDt());
			values = "" + stepCountInfo.getStepValue();
			unit = context.getString(R.string.unit_step);
			/*
			 * 计步不显示服药、用餐，显示目标达成
			 */
			holder.setPillMealVisibility(false, false);
			holder.goalText.setVisibility(View.VISIBLE);
			holder.rangeChart.setNeedDrawGoal(true);
			holder.rangeChart.setColor(ColorUtil.getStepCountRangeColor());
			// The chart index and fraction come from the step value, not from colorValue, and a
			// fixed color of 6 plus the cursor label are passed instead of the range text.
			holder.rangeChart.setIndex(ColorUtil.getStepCountIndexByStepValue(stepCountInfo.getStepValue()), ColorUtil.getStepPerByStepValue(stepCountInfo.getStepValue()),
					context.getString(R.string.singlereport_cursor_text), 6);
			holder.hideOtherData();
			// 计步且在12点后请求昨日睡眠数据
			if (System.currentTimeMillis() >= DateUtils.getTodayTime(12)) {
				MeasureRecordManager.getInstance().getYesterDaySleepData(new YesterdaySleepCallback(NewDataMeasureResultAdapter.this,holder));
			}
			break;
		}
		holder.typeText.setText(type);
		// Every space in the formatted date becomes three spaces, which widens the gap between its
		// parts.
		holder.timeText.setText(date.replace(" ", "   "));
		holder.valuesText.setText(values);
		holder.unitText.setText(unit);
		// 设置深度解析和向医生提问的监听器
		holder.deepAnalysisButton.setOnClickListener(new DeepAnalysisClickListener(NewDataMeasureResultAdapter.this,position));
		holder.askDoctorButton.setOnClickListener(new AskDoctorClickListener(NewDataMeasureResultAdapter.this,position));
	}

	/**
	 * 构建不正常数据
	 */
	private String buildUnusualDataText(BaseMeasureResult result) {
		String unusualDataText = "";
		switch (result.getType()) {
		case 1:
			BloodPressureInfo bloodPressureInfo = (BloodPressureInfo) result;
			String rangeDatas = String.format(context.getString(R.string.ask_doctor_blood_pressure_unusual_data_range), bloodPressureInfo.getRangeDesc());
			String sysValuedatas = rangeDatas + String.format(context.getString(R.string.ask_doctor_blood_pressure_unusual_data_sysValue), bloodPressureInfo.getSysValue()) ;
			String diaValueDatas = sysValuedatas+ String.format(context.getString(R.string.ask_doctor_blood_pressure_unusual_data_diavalue), bloodPressureInfo.getDiaValue() );
			unusualDataText = diaValueDatas;
			break;

		case 3:
			// Height is not part of the result, so the current user's last stored height is read
			// from the database. When none is stored, 0 is printed.
			HeightInfo heightInfo = DBManager.getInstance().getHealthDBHelper().getDbHeight().getLastHeightInfo(PesLoginManager.getInstance().getUid());
			WeightInfo weightInfo = (WeightInfo) result;
			String heightDatas = String.format(context.getString(R.string.ask_doctor_bmi_height_unusual_data_value), heightInfo == null ? 0 : heightInfo.getHeight());
			String weightDatas = heightDatas + String.format(context.getString(R.string.ask_doctor_bmi_weight_unusual_data_value), weightInfo == null ? 0 : weightInfo.getWeight() );
			// BMI is weight divided by height squared, with height multiplied by 0.01 twice, which
			// converts a height in centimetres to metres. Example: 70 and 175 give 70 / 3.0625 ≈
			// 22.857, which goes through retainRadixPoint(1, …) and is parsed back into a float.
			String bmiDatas = weightDatas+String.format(context.getString(R.string.ask_doctor_bmi_unusual_data_value), (weightInfo==null||heightInfo==null)?0
					:Float.parseFloat(""+HealthDataPauseUtil.retainRadixPoint(1, weightInfo.getWeight()/(heightInfo.getHeight()*heightInfo.getHeight()*0.01f*0.01f))));
			String rangeInfoDatas = bmiDatas + weightInfo.getRangeDesc();
			unusualDataText = rangeInfoDatas;
			break;

		case 5:
			BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) result;
			String beforeMeal = context.getString(R.string.equipment_measure_bloodsugar_beforemeal);
			String middleMeal = context.getString(R.string.equipment_measure_bloodsugar_aftermeal);
			// User states 5, 7 and 9 take the after-meal label; every other state takes the
			// before-meal label. The range text is added after the label.
			String userStateDatas = bloodSugarInfo.getUserState() == 5 || bloodSugarInfo.getUserState() == 7 || bloodSugarInfo.getUserState() == 9 ? middleMeal+bloodSugarInfo.getRangeDesc():beforeMeal+bloodSugarInfo.getRangeDesc();
			String beforeDatas = String.format(context.getString(R.string.ask_doctor_blood_sugar_unusual_data_range), userStateDatas);
			String valueDatas = beforeDatas +  String.format(context.getString(R.string.ask_doctor_blood_sugar_unusual_data_value), bloodSugarInfo.getSugarValue());
			unusualDataText = valueDatas;
			break;
		}
		
		return unusualDataText;
	}

	/**
	 * An inner, non-static class, so it uses the adapter's context for strings, colors and
	 * inflation. One instance lives in each row's tag and is reused when the row is recycled.
	 */
	class ViewHolder {
		/* 单项结果显示视图 */
		TextView			typeText;
		TextView			timeText;
		TextView			valuesText;
		TextView			unitText;
		/* 服药、用餐、目标达成 */
		RelativeLayout		pillMealLayout;
		TextView			pillText;
		TextView			mealText;
		TextView			goalText;
		/* 图表和图表区间显示 */
		RangeView			rangeChart;
		/* 连接动画 */
		RelativeLayout		connectingLayout;
		ImageView			connectingIcon;
		ObjectAnimator		moveAnimator;
		ObjectAnimator		alphaAnimator;
		ImageView			connectingUpIcon;
		TextView			connectingText;
		/* 健康提醒 */
		RelativeLayout		healthTipsLayout;
		TextView			healthTipsText;
		/* 第一条分界线 */
		View				line1;
		/* 称重时判断是否有异常或缺少数据时显示的提醒 */
		RelativeLayout		otherDataHintLayout;
		TextView			hint1Text;
		TextView			hint2Text;
		TextView			hint3Text;
		TextView			hint4Text;
		/* 第二条分界线 **/
		View				line2;
		/* 其他数据（心率、其他称重数据，正常数据放在后面） */
		LinearLayout		otherDataLayout;
		/* 按钮-深度解析、向医生提问 */
		RelativeLayout		buttonsLayout;
		Button				deepAnalysisButton;
		Button				askDoctorButton;

		/**
		 * Only the adapter creates holders; getView does so once per inflated row.
		 */
		private ViewHolder() {
		}

		private void findViewsById(View view) {
			typeText = (TextView) view.findViewById(R.id.item_new_data_measure_result_type);
			timeText = (TextView) view.findViewById(R.id.item_new_data_measure_result_time);
			valuesText = (TextView) view.findViewById(R.id.item_new_data_measure_result_values);
			unitText = (TextView) view.findViewById(R.id.item_new_data_measure_result_unit);
			pillMealLayout = (RelativeLayout) view.findViewById(R.id.item_new_data_measure_result_pill_meal_rl);
			pillText = (TextView) view.findViewById(R.id.item_new_data_measure_result_pill);
			mealText = (TextView) view.findViewById(R.id.item_new_data_measure_result_meal);
			goalText = (TextView) view.findViewById(R.id.item_new_data_measure_result_goal);
			rangeChart = (RangeView) view.findViewById(R.id.item_new_data_measure_result_range_chart);
			connectingLayout = (RelativeLayout) view.findViewById(R.id.item_new_data_measure_result_connecting_anim_rl);
			connectingIcon = (ImageView) view.findViewById(R.id.item_new_data_measure_result_connecting_anim_iv);
			connectingUpIcon = (ImageView) view.findViewById(R.id.item_new_data_measure_result_connecting_anim_up_iv);
			connectingText = (TextView) view.findViewById(R.id.item_new_data_measure_result_connecting_anim_tv);
			healthTipsLayout = (RelativeLayout) view.findViewById(R.id.item_new_data_measure_result_health_tips_layout);
			healthTipsText = (TextView) view.findViewById(R.id.item_new_data_measure_result_health_tips_tv);
			line1 = view.findViewById(R.id.item_new_data_measure_result_line_1);
			otherDataHintLayout = (RelativeLayout) view.findViewById(R.id.item_new_data_measure_result_other_data_hint_rl);
			hint1Text = (TextView) view.findViewById(R.id.item_new_data_measure_result_other_data_hint_1_tv);
			hint2Text = (TextView) view.findViewById(R.id.item_new_data_measure_result_other_data_hint_2_tv);
			hint3Text = (TextView) view.findViewById(R.id.item_new_data_measure_result_other_data_hint_3_tv);
			hint4Text = (TextView) view.findViewById(R.id.item_new_data_measure_result_other_data_hint_4_tv);
			line2 = view.findViewById(R.id.item_new_data_measure_result_line_2);
			otherDataLayout = (LinearLayout) view.findViewById(R.id.item_new_data_measure_result_other_data_ll);
			buttonsLayout = (RelativeLayout) view.findViewById(R.id.item_new_data_measure_result_buttons_rl);
			deepAnalysisButton = (Button) view.findViewById(R.id.item_new_data_measure_result_deep_analysis);
			askDoctorButton = (Button) view.findViewById(R.id.item_new_data_measure_result_ask_doctor_btn);
		}

		/* 设置服药、用餐的显示情况 */
		private void setPillMealVisibility(boolean showPill, boolean showMeal) {
			if (!showPill && !showMeal) {
				pillMealLayout.setVisibility(View.GONE);
			} else {
				pillMealLayout.setVisibility(View.VISIBLE);
				pillText.setVisibility(View.GONE);
				mealText.setVisibility(View.GONE);
				if (showPill && showMeal) {
					pillText.setVisibility(View.VISIBLE);
					mealText.setVisibility(View.VISIBLE);

				} else if (showPill) {
					pillText.setVisibility(View.VISIBLE);
				} else if (showMeal) {
					mealText.setVisibility(View.VISIBLE);
				}
			}
		}

		private void showHealthTips(String content) {
			healthTipsLayout.setVisibility(View.VISIBLE);
			healthTipsText.setText(content);
		}

		/**
		 * Follows the same hide-then-show pattern as the pill and meal labels. The strut2 view is
		 * visible only when both buttons are shown.
		 */
		private void setButtonsVisibility(boolean showDeepAnalysis, boolean showAskDoctor) {
			if (!showDeepAnalysis && !showAskDoctor) {
				buttonsLayout.setVisibility(View.GONE);
			} else {
				buttonsLayout.setVisibility(View.VISIBLE);
				buttonsLayout.findViewById(R.id.strut2).setVisibility(View.GONE);
				deepAnalysisButton.setVisibility(View.GONE);
				askDoctorButton.setVisibility(View.GONE);
				if (showDeepAnalysis && showAskDoctor) {
					buttonsLayout.findViewById(R.id.strut2).setVisibility(View.VISIBLE);
					deepAnalysisButton.setVisibility(View.VISIBLE);
					askDoctorButton.setVisibility(View.VISIBLE);
				} else if (showDeepAnalysis) {
					deepAnalysisButton.setVisibility(View.VISIBLE);
				} else if (showAskDoctor) {
					askDoctorButton.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * The upward icon moves from 15.33dp to 7.33dp (converted to pixels) while fading from
		 * opaque to clear. Both animators run 1000 ms and restart forever, so movement and fade
		 * stay in step. Nothing starts here.
		 */
		final void initConnectingAnimation() {
			connectingLayout.setVisibility(View.VISIBLE);
			float startY = ScreenUtils.dpToPx(context, 15.33f);
			float endY = ScreenUtils.dpToPx(context, 7.33f);
			moveAnimator = ObjectAnimator.ofFloat(connectingUpIcon, "Y", startY, endY);
			moveAnimator.setDuration(1000);
			moveAnimator.setRepeatCount(ValueAnimator.INFINITE);
			moveAnimator.setRepeatMode(ValueAnimator.RESTART);
			alphaAnimator = ObjectAnimator.ofFloat(connectingUpIcon, "alpha", 1.0f, 0f);
			alphaAnimator.setDuration(1000);
			alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
			alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
		}

		/**
		 * The animators are created on the first call only; later calls restart the same
		 * instances.
		 */
		final void startConnecting() {
			connectingText.setText(context.getString(R.string.connecting));
			connectingIcon.setVisibility(View.VISIBLE);
			connectingUpIcon.setVisibility(View.VISIBLE);
			if (moveAnimator == null || alphaAnimator == null) {
				initConnectingAnimation();
			}
			moveAnimator.start();
			alphaAnimator.start();
		}

		/**
		 * The null checks let this run before startConnecting has ever created the animators.
		 */
		final void stopConnecting() {
			if (moveAnimator != null) {
				moveAnimator.end();
			}
			if (alphaAnimator != null) {
				alphaAnimator.end();
			}
		}

		/**
		 * Code 1 is posted first. The failure icon and text then replace the cloud icon that
		 * resetViewHolder restores on the next bind.
		 */
		final void showConnectFailed() {
			sendRetryStateMessage(1);
			connectingLayout.setVisibility(View.VISIBLE);
			connectingUpIcon.setVisibility(View.INVISIBLE);
			connectingIcon.setVisibility(View.VISIBLE);
			connectingIcon.setImageResource(R.drawable.ic_new_data_connect_fail);
			connectingText.setText(context.getString(R.string.connect_failed_new));
		}

		/**
		 * Posts code 1 as well, then hides the connecting area and shows the tips and the range
		 * chart.
		 */
		final void showConnected() {
			sendRetryStateMessage(1);
			connectingLayout.setVisibility(View.GONE);
			healthTipsLayout.setVisibility(View.VISIBLE);
			rangeChart.setVisibility(View.VISIBLE);
		}

		/* 连接状态消息处理 */
		Handler	stateHandler	= new Handler(new HandlerCallback(this));

		private void sendEmptyStateMessage(int msgWhat) {
			stateHandler.sendEmptyMessage(msgWhat);
		}

		private void sendRetryStateMessage(int msgWhat) {
			stateHandler.sendEmptyMessage(msgWhat);
		}

		/* 更多数据显示和操作 */
		final void showOtherData() {
			otherDataLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Also hides line2. showOtherData leaves line2 alone because addOtherResultItem shows it
		 * when the first item is added.
		 */
		final void hideOtherData() {
			otherDataLayout.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}

		final void clearOtherData() {
			otherDataLayout.removeAllViews();
		}

		/**
		 * Inflates one extra-data item and appends it, so callers clear the layout first to avoid
		 * duplicates. A type not in the switch leaves the name empty.
		 */
		final void addOtherResultItem(int type, String value, String rangeDesc, int rangeDescColor, boolean hideDesc) {
			if (line2.getVisibility() == View.GONE) {
				line2.setVisibility(View.VISIBLE);
			}
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_new_data_other_result, null);
			TextView typeNameTv = (TextView) itemView.findViewById(R.id.type_name_chn_tv);
			TextView valueTv = (TextView) itemView.findViewById(R.id.value_tv);
			TextView valueDescTv = (TextView) itemView.findViewById(R.id.desc_Tv);
			String typeName = "";
			switch (type) {
			case 4:
				typeName = context.getString(R.string.myhealth_briereport_name_heartrate);
				break;
			case 10:
				typeName = context.getString(R.string.myhealth_briereport_name_bmi);
				break;
			case 15:
				typeName = context.getString(R.string.myhealth_briereport_name_fatrate);
				break;
			case 17:
				typeName = context.getString(R.string.myhealth_briereport_name_protein);
				// Protein arrives as a fraction string, is scaled by 100 and truncated. Example:
				// "0.185" gives 18.5 and then 18. A value that is not numeric throws
				// NumberFormatException.
				value = "" + (int) (Float.parseFloat(value) * 100);
				break;
			case 16:
				typeName = context.getString(R.string.myhealth_briereport_name_bone_mass);
				break;
			case 9:
				typeName = context.getString(R.string.myhealth_briereport_name_visceralfat);
				break;
			case 14:
				typeName = context.getString(R.string.myhealth_briereport_name_musclerate);
				break;
			case 7:
				typeName = context.getString(R.string.myhealth_briereport_name_bmr);
				break;
			case 12:
				typeName = context.getString(R.string.myhealth_briereport_name_sleep);
				break;
			case 8:
				typeName = context.getString(R.string.myhealth_briereport_name_water);
				break;
			}
			typeNameTv.setText(typeName);
			valueTv.setText(value);
			/*
			 * 若设置不显示 描述
			 */
			if (hideDesc) {
				valueDescTv.setVisibility(View.GONE);
			} else {
				valueDescTv.setVisibility(View.VISIBLE);
				valueDescTv.setText(rangeDesc);
				valueDescTv.setBackgroundResource(ColorUtil.getBgByNum(rangeDescColor));
			}
			otherDataLayout.addView(itemView);
		}

		/**
		 * Casts the reading to the entity class that matches its type key. Every branch hides the
		 * range text when the color is 0 or the text is null or blank. Keys not listed, including
		 * 4 and 12, add nothing.
		 */
		private void bindOtherResult(int type, BaseMeasureResult resultWeight) {
			switch (type) {
			case 10: {
				BMIInfo bmiInfo = (BMIInfo) resultWeight;
				addOtherResultItem(type, "" + bmiInfo.getBmiValue(), bmiInfo.getRangeDesc(), bmiInfo.getColorValue(), bmiInfo.getColorValue() == 0
						|| bmiInfo.getRangeDesc() == null || bmiInfo.getRangeDesc().trim().length() == 0);
				break;
			}
			case 15: {
				FatRateInfo fatRateInfo = (FatRateInfo) resultWeight;
				addOtherResultItem(type, "" + fatRateInfo.getFatRate(), fatRateInfo.getRangeDesc(), fatRateInfo.getColorValue(), fatRateInfo.getColorValue() == 0
						|| fatRateInfo.getRangeDesc() == null || fatRateInfo.getRangeDesc().trim().length() == 0);
				break;
			}
			case 17: {
				ProteinInfo proteinInfo = (ProteinInfo) resultWeight;
				addOtherResultItem(type, "" + proteinInfo.getProteinValue(), proteinInfo.getRangeDesc(), proteinInfo.getColorValue(), proteinInfo.getColorValue() == 0
						|| proteinInfo.getRangeDesc() == null || proteinInfo.getRangeDesc().trim().length() == 0);
				break;
			}
			case 16: {
				BoneInfo boneInfo = (BoneInfo) resultWeight;
				addOtherResultItem(type, "" + boneInfo.getBoneValue(), boneInfo.getRangeDesc(), boneInfo.getColorValue(), boneInfo.getColorValue() == 0
						|| boneInfo.getRangeDesc() == null || boneInfo.getRangeDesc().trim().length() == 0);
				break;
			}
			case 9: {
				VisceralFatInfo VisceralFatInfo = (VisceralFatInfo) resultWeight;
				addOtherResultItem(type, "" + VisceralFatInfo.getVisceralFatRate(), VisceralFatInfo.getRangeDesc(), VisceralFatInfo.getColorValue(),
						VisceralFatInfo.getColorValue() == 0
						|| VisceralFatInfo.getRangeDesc() == null || VisceralFatInfo.getRangeDesc().trim().length() == 0);
				break;
			}
			case 14: {
				MuscleRateInfo muscleRateInfo = (MuscleRateInfo) resultWeight;
				addOtherResultItem(type, "" + muscleRateInfo.getMuscleRate(), muscleRateInfo.getRangeDesc(), muscleRateInfo.getColorValue(), muscleRateInfo.getColorValue() == 0
						|| muscleRateInfo.getRangeDesc() == null || muscleRateInfo.getRangeDesc().trim().length() == 0);
				break;
			}
			case 7: {
				BMRInfo meaBmrInfo = (BMRInfo) resultWeight;
				addOtherResultItem(type, "" + meaBmrInfo.getBmr(), meaBmrInfo.getRangeDesc(), meaBmrInfo.getColorValue(), meaBmrInfo.getColorValue() == 0
						|| meaBmrInfo.getRangeDesc() == null || meaBmrInfo.getRangeDesc().trim().length() == 0);
				break;
			}
			case 8: {
				WaterInfo meaWaterInfo = (WaterInfo) resultWeight;
				addOtherResultItem(type, "" + meaWaterInfo.getWaterRate(), meaWaterInfo.getRangeDesc(), meaWaterInfo.getColorValue(), meaWaterInfo.getColorValue() == 0
						|| meaWaterInfo.getRangeDesc() == null || meaWaterInfo.getRangeDesc().trim().length() == 0);
				break;
			}
			}
		}

		/* 更多数据的提醒 */
		private void updateOtherDataHint(int count, int unusualCount, boolean resultEmpty) {
			line1.setVisibility(View.VISIBLE);
			// Fewer than eight results shows the red retry hint alone; hint2 to hint4 are hidden.
			if (count < 8) {
				otherDataHintLayout.setVisibility(View.VISIBLE);
				hint2Text.setVisibility(View.GONE);
				hint3Text.setVisibility(View.GONE);
				hint4Text.setVisibility(View.GONE);
				hint1Text.setText(context.getString(R.string.no_other_data_try_again));
				hint1Text.setTextColor(context.getResources().getColor(R.color.new_data_no_other_result_red));
			} else if (count == 8) {
				otherDataHintLayout.setVisibility(View.VISIBLE);
				hint1Text.setTextColor(context.getResources().getColor(R.color.bg_text_color_normal));
				hint1Text.setText(context.getString(R.string.other_data_hint_1));
				if (unusualCount > 0) {
					hint2Text.setVisibility(View.VISIBLE);
					hint2Text.setText(context.getString(R.string.other_data_hint_2));
					hint3Text.setVisibility(View.VISIBLE);
					hint3Text.setText("" + unusualCount);
					hint4Text.setVisibility(View.VISIBLE);
				} else if (unusualCount == 0 && !resultEmpty) {
					hint2Text.setVisibility(View.VISIBLE);
					hint2Text.setText(context.getString(R.string.other_data_hint_2_normal));
					hint3Text.setVisibility(View.GONE);
					hint4Text.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Receives the position of the row whose medication label was tapped.
	 */
	public static interface IOnPillBtnClickListener {
		void onPillBtnClicked(int position);
	}

	/**
	 * Receives the position of the row whose meal label was tapped.
	 */
	public static interface IOnMealBtnClickListener {
		void onMealBtnClicked(int position);
	}

}
