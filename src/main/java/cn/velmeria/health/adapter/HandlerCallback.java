package cn.velmeria.health.adapter;

import android.os.Handler;
import android.os.Message;

/**
 * Runs a new data row's connection states on the main thread: 0 starts the connecting animation,
 * 1 stops it, 2 keeps it running until the rated result arrives, 3 shows the failure, 4 shows the
 * rated result.
 */
class HandlerCallback implements Handler.Callback {
	private final NewDataMeasureResultAdapter.ViewHolder holder;

	HandlerCallback(NewDataMeasureResultAdapter.ViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			holder.startConnecting();
			break;
		case 1:
			holder.stopConnecting();
			break;
		case 3:
			holder.showConnectFailed();
			break;
		case 4:
			holder.showConnected();
			break;
		default:
			break;
		}
		return true;
	}
}
