package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.UserStateDialog;
import cn.velmeria.health.util.HealthDataPauseUtil;

/**
 * The chosen eat state: looked up from the option's text; the button and the blood sugar hint
 * show it, and the blood sugar range check uses it.
 */
class EatStateChoiceListener implements UserStateDialog.IOnDialogItemClickListener {
	private final HandInputMeasureUI ui;

	EatStateChoiceListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onDialogItemClicked(int position) {
		String option = ui.eatStateOptions[position];
		ui.userEatState = HealthDataPauseUtil.getUserEatStateByDesc(option);
		ui.eatStateButton.setText(option);
		ui.bloodSugarInput.setHint(option + ui.getString(R.string.measure_lood_glucose_hint_suffix));
	}
}
