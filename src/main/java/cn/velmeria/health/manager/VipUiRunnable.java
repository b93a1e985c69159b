package cn.velmeria.health.manager;

/**
 * The upgrade to VIP failed before the server decided (code not 0): the last caller's callback gets
 * the code with no update state and no VIP info.
 */
class VipUiRunnable implements Runnable {
	private final UpdateToVIPManager manager;
	private final int code;

	VipUiRunnable(UpdateToVIPManager manager, int code) {
		this.manager = manager;
		this.code = code;
	}

	@Override
	public void run() {
		if (UpdateToVIPManager.callback != null) {
			UpdateToVIPManager.callback.OnUpdateToVIPChange(code, -1, 0, 0, null);
		}
	}
}
