package cn.velmeria.health.manager.health;

/** Message and state codes the brief-report manager shares with the health screens. */
final class HealthUIInterface {
	/** Message (MessageSender) asking the my-health screen to load the brief report from the server. */
	static final int HEALTH_APPLY_BRIEFREPORT_NET = 1;
	/** Callback state of a report read from the local store. */
	static final int HEALTH_BRIEF_REPORT_LOAD_ID = 0;
	/** Callback state of fresh latest readings from the server. */
	static final int HEALTH_BRIEF_REPORT_DATA_CHANGED = 0;

	private HealthUIInterface() {
	}
}
