package cn.velmeria.health.dialog;

/**
 * Answer of a picker's data request: the loaded data, or null when the request failed.
 */
public interface ApiCallback {
	void updateUI(Object object);
}
