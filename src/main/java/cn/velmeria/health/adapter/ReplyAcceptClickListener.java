package cn.velmeria.health.adapter;

import android.view.View;

/** The "accept" button of a doctor's reply reports the reply's position to the adapter's listener. */
class ReplyAcceptClickListener implements View.OnClickListener {
	private final DoctorReplayListAdapter adapter;
	private final int position;

	ReplyAcceptClickListener(DoctorReplayListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.acceptClickListener != null) {
			adapter.acceptClickListener.onAcceptBtnClicked(position);
		}
	}
}
