package cn.velmeria.health.adapter;

import android.view.View;

/**
 * A row's pill and meal texts: a tap tells the screen which row's medication or meal state to
 * change.
 */
class BmiReportDbTask implements View.OnClickListener {
	private final NewDataMeasureResultAdapter adapter;
	private final int position;
	private final NewDataMeasureResultAdapter.ViewHolder holder;

	BmiReportDbTask(NewDataMeasureResultAdapter adapter, int position, NewDataMeasureResultAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (v == holder.pillText) {
			if (adapter.pillListener != null) {
				adapter.pillListener.onPillBtnClicked(position);
			}
		} else if (v == holder.mealText) {
			if (adapter.mealListener != null) {
				adapter.mealListener.onMealBtnClicked(position);
			}
		}
	}
}
