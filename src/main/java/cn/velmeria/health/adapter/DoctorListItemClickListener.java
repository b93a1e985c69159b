package cn.velmeria.health.adapter;

import android.view.View;

/** A doctor row's click that opens the doctor: reports the row's position to the adapter's listener. */
class DoctorListItemClickListener implements View.OnClickListener {
	private final DoctorListAdapter adapter;
	private final int position;

	DoctorListItemClickListener(DoctorListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.itemClickListener != null) {
			adapter.itemClickListener.onDoctorItemClicked(position);
		}
	}
}
