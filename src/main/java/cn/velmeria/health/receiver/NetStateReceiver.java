/*
 * Reacts to connectivity broadcasts once the app has started. It updates the in-memory online
 * state, clears the PES info for a logged-in user whose online state is 0 while a network exists,
 * and then passes the current network type to every registered listener. Listeners sit in one
 * static list shared by all receiver instances, so they stay registered until removed explicitly.
 * The network type comes from ConnectivityManager, with Wi-Fi checked before mobile.
 */
package cn.velmeria.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.NetWorkManger;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.LoginManager;

import java.util.ArrayList;

public class NetStateReceiver extends BroadcastReceiver{
	private final String tag = NetStateReceiver.class.getSimpleName();
	/**
	 * Static and shared by every instance; add keeps duplicates, and remove drops only the first
	 * matching entry.
	 */
	private static ArrayList<NetworkStateChangedListener> listeners = null;
	static{
		listeners = new ArrayList<NetworkStateChangedListener>();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts arriving before the app has started, or when initNetState() fails, are
		// ignored entirely.
		if(MemoryDataManager.isAppStarted() && NetWorkManger.getInstance().initNetState()){
			// -2: no network, 0: offline
			if(NetWorkManger.getInstance().getNetWorkState() == -2){
				MemoryDataManager.setOnlineState((byte) 0);
			}
			// Only a positive user id counts as logged in.
			if (HMasterManager.getInstance().getMasterInfo()
					.getUserId() > 0) {
				if (NetWorkManger.getInstance().getNetWorkState() != -2) {
					if (MemoryDataManager.getOnlineState() == 0) {
						LoginManager.setPesInfo("");
					}
				}
			}
			if(listeners.size() > 0){
				for(int i = 0;i <listeners.size();i ++){
				    NetworkStateChangedListener listener = listeners.get(i);
					if(listener != null){
						// The type is queried again for each listener, and null entries are
						// skipped.
						listener.onNetworkStateChanged(getCurrentNetType(context));
					}
				}
			}
		}
	}

	public static boolean hasNet(Context context){
		return getCurrentNetType(context) !=-1;
	}
	
	/**
	 * 
	 * @param context
	 * @return -1  无网
	 *          1   WIFI
	 *          2   移动网络
	 */
	public static int getCurrentNetType(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi wins when both are connected, so the result is 1 even if mobile data is also up.
		if (wifiInfo != null && wifiInfo.getState() ==NetworkInfo.State.CONNECTED)
		{
			return 1;
		}
		if (mobileInfo != null && mobileInfo.getState() ==NetworkInfo.State.CONNECTED)
		{
			return 2;
		}
	
		return -1;
	}
	
    public static void setOnNetworkStateChangedListener(NetworkStateChangedListener listener){
    	listeners.add(listener);
    }
	
  
    public static void removeNetworkStateChangedListener(NetworkStateChangedListener listener){
    	if(listeners != null){
    		listeners.remove(listener);
    	}
    }
    
    /**
     * 网络状态改变的监听接口
     */
    public static interface NetworkStateChangedListener{
    	
    	void onNetworkStateChanged(int netType);
    }	
	
	
}
