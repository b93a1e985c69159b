/*
 * Forwards the shared player's length, buffer, progress and seek reports to the adapter's
 * audioProgressListener when one is set, and drops them otherwise. The length report and the end
 * of playback also redraw the list.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.ui.tab.FindFragment;
import cn.velmeria.health.util.AudioPlayer;

/**
 * Hands the shared player's reports to the adapter's progress listener; at the end of the audio no
 * row stays marked as playing.
 */
class PlayCompleteListener implements AudioPlayer.OnPlayListener {
	private final HealthAuditoriumListAdapter adapter;

	PlayCompleteListener(HealthAuditoriumListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onTotalLength(int total) {
		if (adapter.audioProgressListener != null) {
			adapter.audioProgressListener.onTotalLength(total);
		}
		// The redraw runs even with no listener, so the rows are rebuilt once the length is known.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBufferProgress(int percent) {
		if (adapter.audioProgressListener != null) {
			adapter.audioProgressListener.onBufferProgress(percent);
		}
	}

	@Override
	public void onProgress(int position) {
		if (adapter.audioProgressListener != null) {
			adapter.audioProgressListener.onProgress(position);
		}
	}

	@Override
	public void onSeekComplete() {
		if (adapter.audioProgressListener != null) {
			adapter.audioProgressListener.onSeekComplete();
		}
	}

	@Override
	public void onComplete() {
		// The static FindFragment.mId is changed before the redraw so the rows are rebuilt from
		// the new playing id.
		FindFragment.mId = -2;
		adapter.notifyDataSetChanged();
	}
}
