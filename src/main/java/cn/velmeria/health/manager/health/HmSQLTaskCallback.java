package cn.velmeria.health.manager.health;

/** Told the outcome of a database write (doInitCallBack) or read (doQueryCallBack). */
public interface HmSQLTaskCallback {
	void doInitCallBack(Boolean success);

	void doQueryCallBack(Boolean success, Object queryResult);
}
