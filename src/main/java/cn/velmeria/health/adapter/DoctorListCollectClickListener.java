package cn.velmeria.health.adapter;

import android.view.View;

/** A doctor row's click that collects or uncollects the doctor: reports the row's position to the adapter's listener. */
class DoctorListCollectClickListener implements View.OnClickListener {
	private final DoctorListAdapter adapter;
	private final int position;

	DoctorListCollectClickListener(DoctorListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.collectClickListener != null) {
			adapter.collectClickListener.onCollectClicked(position);
		}
	}
}
