/*
 * Receives the bound-device list from DeviceManager and passes it unchanged to the TabMainUI it
 * was built with, which does all the handling of that list.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.manager.DeviceManager;

import java.util.ArrayList;

/**
 * 绑定设备读出后交给 TabMainUI（从通知启动时打开对应页面）
 */
class BindDevicesListener implements DeviceManager.IOnGetBindDevicesCallback {
	private final TabMainUI tabMainUI;

	BindDevicesListener(TabMainUI tabMainUI) {
		this.tabMainUI = tabMainUI;
	}

	@Override
	public void onGetBindDevicesStateChanged(ArrayList<BindDeviceInfo> bindDevices) {
		tabMainUI.onBindDevicesLoaded(bindDevices);
	}
}
