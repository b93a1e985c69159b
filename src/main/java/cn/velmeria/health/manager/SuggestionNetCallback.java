package cn.velmeria.health.manager;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.manager.HWPSuggestionManager;

/**
 * Passes the server's answer to a submitted suggestion on to the screen's listener, on the UI
 * thread (0 submitted, 1 refused, 2 no network).
 */
class SuggestionNetCallback implements HWPSuggestionManager.GetUserSuggestionListener {
	private final SuggestionManager.getUserSuggestionListener listener;

	SuggestionNetCallback(SuggestionManager.getUserSuggestionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGetUserSuggestionChange(final int state) {
		if (listener == null) {
			return;
		}
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				listener.onGetUserSuggestionChanged(state);
			}
		});
	}
}
