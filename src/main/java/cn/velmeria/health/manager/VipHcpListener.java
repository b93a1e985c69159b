package cn.velmeria.health.manager;

import cn.velmeria.health.app.HManager;

import org.json.JSONObject;

/**
 * Hands the session server's answers about VIP membership to the VIP managers: "queryVIPInfo" to
 * UserVIPManager (state, is_vip, vip_level, vip_expire_day, max, current) and "updateToVIP" to
 * UpdateToVIPManager (code, update_state, add_usa_days, vip_type, subscribe). Registered once.
 */
class VipHcpListener implements HManager.OnReceiveHcpDataListener {
	private static boolean registered;

	static synchronized void ensureRegistered() {
		if (!registered) {
			registered = true;
			VipHcpListener listener = new VipHcpListener();
			HManager.addOnReceiveHcpDataListener("queryVIPInfo", listener);
			HManager.addOnReceiveHcpDataListener("updateToVIP", listener);
		}
	}

	@Override
	public void onReceiveHcpData(String name, JSONObject data) {
		int code = data.optInt("code", -1);
		if ("queryVIPInfo".equals(name)) {
			UserVIPManager.getInstance().onGetUserVIPStateChanged(code, data.optInt("is_vip", 1), data.optInt("vip_level"),
					data.optLong("vip_expire_day"), data.optInt("max"), data.optInt("current"));
		} else if ("updateToVIP".equals(name)) {
			UpdateToVIPManager.getInstance().updateToVIPStateChanged(code, data.optInt("update_state", -1),
					data.optLong("add_usa_days"), data.optInt("vip_type"), data.optInt("subscribe"));
		}
	}
}
