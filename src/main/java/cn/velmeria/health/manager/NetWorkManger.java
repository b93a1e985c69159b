/*
 * Lazily created singleton that records the current connection type and reports whether it changed
 * since the last check. initNetState probes Wi-Fi first, then mobile, storing 2, 1 or -2 in
 * networkState, which getNetWorkState returns.
 */
package cn.velmeria.health.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.velmeria.health.app.HApplication;

public class NetWorkManger {
	private static  NetWorkManger instance;
	/**
	 * Starts at 0, which matches none of the stored codes, so the first initNetState call always
	 * reports a change.
	 */
	private int networkState;
	
	public static NetWorkManger getInstance() {
		if (instance == null) {
			synchronized (NetWorkManger.class) {
				if (instance == null) {
					instance = new NetWorkManger();
				}
			}
		}
		return instance;
	}
	
	private NetWorkManger() {
	}

	/**
	 * 初始化网络状态
	 */
	public boolean initNetState() {
		// Stays true if the probe throws, and networkState is then left unchanged.
		boolean stateChanged = true;
		int networkType = -2;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) HApplication.getAppApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo cellNetWork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetWork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi wins when both are connected. Example: with state 1 and Wi-Fi now up, 2 is
			// stored and true returned; an identical repeat call returns false.
			if ((wifiNetWork != null) && wifiNetWork.isConnected()) {
				networkType = 2;
				stateChanged = networkType != networkState;
				
				networkState = 2;
			} else if ((cellNetWork != null) && cellNetWork.isConnected()) {
				networkType = 1;
				stateChanged = networkType != networkState;
				
				networkState = 1;
			}else {
				stateChanged = -2 != networkState;
				
				networkState = -2;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return stateChanged;
	}
	
	public int getNetWorkState(){
		return networkState;
	}

}
