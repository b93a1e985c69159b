/*
 * Service that keeps a running count of unread new measurement data and tells every registered
 * listener each time the count changes. On initUser and on changeAccount it asks NewDataManager
 * for the count, handing it a NewDataCountListener built on this manager. New data adds to the
 * count and removals subtract from it, never going below zero. When the count ends at zero, or is
 * cleared outright, NewDataManager is told to clear the reminder.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.app.BaseService;
import cn.velmeria.health.app.HApplication;

import java.util.ArrayList;

public class NewDataRemindManager implements BaseService{
	
	ArrayList<IOnNewDataNumChangeListener> listeners;
	int unreadCount;
	public NewDataRemindManager() {
		listeners = new ArrayList<NewDataRemindManager.IOnNewDataNumChangeListener>();
	}
	@Override
	public void onCreate(HApplication application) {
		
	}
	@Override
	public void initUser() {
		refreshNewDataCount();
	}
	public void changeAccount(){
		refreshNewDataCount();
	}
	private void refreshNewDataCount() {
		NewDataManager.getInstance().getNewDataCount(new NewDataCountListener(this));		
	}
	public interface IOnGetNewDataNumCallback {
		public void onGetNewDataNumStateChanged(int state);
	}
	/**
	 * 注册新数据提醒数量变化监听
	 */
	public void regNewDataNumStateChangeListener(IOnNewDataNumChangeListener listener){
		// Duplicates are not filtered, so a listener registered twice is told twice.
		listeners.add(listener);
	}
	public void unRegNewDataNumStateChangeListener(IOnNewDataNumChangeListener listener){
		listeners.remove(listener);
	}
	/**
	 * 新数据提醒数量变化监听
	 *
	 */
	public interface IOnNewDataNumChangeListener {
		/**
		 * 动态改变的新数据个数
		 * @param count 新数据数量
		 */
		public void onNewDataNumChanged(int count);
	}
	/**
	 * 收到新数据后增加总提醒个数
	 */
	public void onReceiverNewData(int count){
		unreadCount = unreadCount + count;
		for (IOnNewDataNumChangeListener listener : listeners) {
			listener.onNewDataNumChanged(unreadCount);
		}
	}
	/**
	 * 减少提醒个数，减到0时清除新数据提醒
	 */
	public void onRemoveNewData(int count){
		unreadCount = unreadCount - count;
		// The count is clamped at zero, so a count of 3 with 5 removed becomes 0, not -2.
		unreadCount = unreadCount < 0 ? 0 : unreadCount;
		for (IOnNewDataNumChangeListener listener : listeners) {
			listener.onNewDataNumChanged(unreadCount);
		}
		 // This also runs when the count was already 0 before the call.
		 if (unreadCount == 0) {
			NewDataManager.getInstance().clearNewDataRemind();

		}
	}
	/**
	 * 清除新数据提醒
	 * 
	 */
	public void clearNewDataNum(){
		unreadCount = 0;
		for (IOnNewDataNumChangeListener listener : listeners) {
			listener.onNewDataNumChanged(unreadCount);
		}
		NewDataManager.getInstance().clearNewDataRemind();
	}
}
