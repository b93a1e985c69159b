package cn.velmeria.health.adapter;

import android.view.View;

/** The "ask again" button of a doctor's reply reports the reply's position to the adapter's listener. */
class ReplyAskAgainClickListener implements View.OnClickListener {
	private final DoctorReplayListAdapter adapter;
	private final int position;

	ReplyAskAgainClickListener(DoctorReplayListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.askAgainClickListener != null) {
			adapter.askAgainClickListener.onAskAgainBtnClicked(position);
		}
	}
}
