/*
 * Callback through which a view learns whether a collect or cancel-collect action worked, as one
 * of the three state codes declared here.
 */
package cn.velmeria.health.manager;

public interface OnCollectListener {
	/**
	 * 收藏
	 */
	public static final int COLLECT_COLLECTION = 0;
	/**
	 * 取消收藏
	 */
	public static final int COLLECT_CANCLE_COLLECTION = 1;	
	/**
	 * 收藏失败
	 */
	public static final int COLLECT_COLLECTION_FAILD = -1;
	/**
	 * 获取收藏结果，提醒view收藏成功与否
	 */
	public void OnCollectChange(int collectState);
}
