package cn.velmeria.health.manager.health;

/** Report levels of the brief/general report requests. */
final class RadioLevel {
	/** The general report: its report type in the local report cache. */
	static final int REQUST_NORMAL_REPORT = 0;
	/** Sent with a request to fetch the general report again because the local token is stale. */
	static final int REQUST_NORMAL_TOKEN_REPORT = 1;

	private RadioLevel() {
	}
}
