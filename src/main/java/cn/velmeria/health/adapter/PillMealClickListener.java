/*
 * One listener serves both the pill and the meal text of a row. onClick records in pill which text
 * was tapped and opens a UserStateDialog with this as its item listener; onDialogItemClicked then
 * reads pill to know which state to change. The click must come before the answer, and a second
 * click before the answer overwrites pill.
 */
package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.UserStateDialog;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;

/**
 * A row's pill and meal texts: a tap offers the medication (是/否) or eat-state choice, sets the
 * row's state from it, shows it and tells the screen, which saves and uploads the row.
 */
class PillMealClickListener implements View.OnClickListener, UserStateDialog.IOnDialogItemClickListener {
	private final NewDataMeasureResultAdapter adapter;
	private final int position;
	private final NewDataMeasureResultAdapter.ViewHolder holder;
	private boolean pill;

	PillMealClickListener(NewDataMeasureResultAdapter adapter, int position, NewDataMeasureResultAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// Any view other than pillText counts as the meal text.
		pill = v == holder.pillText;
		// Meal taps always get the user-state title; pill taps get the pressure title for type 1
		// results and the glucose title for any other type.
		int title = !pill ? R.string.measure_choice_user_state : adapter.results.get(position).getType() == 1
				? R.string.measure_is_medication_pressure : R.string.measure_is_medication_glucose;
		new UserStateDialog(adapter.context, adapter.context.getString(title), pill ? adapter.yesNoLabels : adapter.eatStateLabels, this).show();
	}

	@Override
	public void onDialogItemClicked(int index) {
		BaseMeasureResult result = adapter.results.get(position);
		// Meal answers cast the result to BloodSugarInfo and store index + 1 (index 0 gives state
		// 1); pill answers store 1 for index 0 and 0 for any other index on either result type.
		if (!pill) {
			((BloodSugarInfo) result).setUserState(index + 1);
		} else if (result instanceof BloodPressureInfo) {
			((BloodPressureInfo) result).setIsMedication(index == 0 ? 1 : 0);
		} else {
			((BloodSugarInfo) result).setIsMedication(index == 0 ? 1 : 0);
		}
		adapter.notifyDataSetChanged();
		// Only the listener matching the tapped text hears the position; with no listener set the
		// changed row is only redrawn.
		if (pill && adapter.pillListener != null) {
			adapter.pillListener.onPillBtnClicked(position);
		} else if (!pill && adapter.mealListener != null) {
			adapter.mealListener.onMealBtnClicked(position);
		}
	}
}
