package cn.velmeria.health.adapter;

import android.view.View;

/** The delete icon of a history row: asks to confirm deleting the row stored in the icon's tag. */
class DeleteClickListener implements View.OnClickListener {
	private final HistoryRecordsAdapter adapter;

	DeleteClickListener(HistoryRecordsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.showDeleteDialog((Integer) v.getTag());
	}
}
