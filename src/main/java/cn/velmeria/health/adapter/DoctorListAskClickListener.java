package cn.velmeria.health.adapter;

import android.view.View;

/** A doctor row's click that asks the doctor a question: reports the row's position to the adapter's listener. */
class DoctorListAskClickListener implements View.OnClickListener {
	private final DoctorListAdapter adapter;
	private final int position;

	DoctorListAskClickListener(DoctorListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.askClickListener != null) {
			adapter.askClickListener.onAskClicked(position);
		}
	}
}
