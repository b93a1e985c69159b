/*
 * Runs a bracelet sync as a one-shot Bluetooth measurement and turns its outcome into one
 * step-count report. startBraceletSync stores the caller's callback and starts the measurement
 * with this object as the listener. A disconnect, a timeout or a measure error becomes a report of
 * (0, -1). A finished measurement saves each result that has steps through MesureDataSaveManager
 * before reporting; with two results, the second is saved first and the first is handled only once
 * that save finishes. All syncs share the one callback field, so a new start replaces the listener
 * of any sync still running.
 */
package cn.velmeria.health.manager;

import android.content.Context;

import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.manager.bluetooth.BluetoothStateChangeCallback;
import cn.velmeria.health.manager.bluetooth.DeviceMeasureManager;
import cn.velmeria.health.util.handler.HHandlerProxy;

import java.util.ArrayList;

public class BraceletSyncManager implements BluetoothStateChangeCallback{
	/**
	 * Volatile so that the double-checked lock in getInstance never hands another thread a
	 * half-built instance.
	 */
	private static volatile BraceletSyncManager instance;
	private DeviceMeasureManager measureManager;
	/**
	 * Set on each start and read by every report; reports are skipped while it is null.
	 */
	IOnBraceletSyncCallback syncCallback;
	
	public static BraceletSyncManager getInstance(){
		if(instance == null){
			synchronized(BraceletSyncManager.class){
				if(instance == null){
					instance = new BraceletSyncManager();
				}
			}
		}
		return instance;
	}

	private BraceletSyncManager() {
		measureManager = new DeviceMeasureManager();
	}
	
	public void startBraceletSync(Context context, IOnBraceletSyncCallback callback){
		syncCallback = callback;
		// Type 5 is the same value that DeviceManager.DeviceTakenTask stores as a bracelet
		// binding.
		measureManager.startBleDeviceMeasure(context, 5, false, this);
	}
	
	@Override
	public void onDeviceDiscovered() {
	}
	@Override
	public void onDeviceConnected(String deviceName) {
	}
	@Override
	public void onDeviceDisconnected() {
		notifySyncFailed();
	}
	@Override
	public void onTimeOut() {
		notifySyncFailed();
	}
	@Override
	public void onMeasureError() {
		notifySyncFailed();
	}
	@Override
	public void onMeasureFinish(
			int measureType, 
			boolean measeureSuccess,
			ArrayList<MeasureResultBase> resultList) {
		// Exactly two results take the ordered two-step path; any other count uses only index 0,
		// so the list needs at least one entry.
		if(resultList.size() == 2){
			handleDualResults(resultList);
		} else {
			handleSingleResult(resultList);
		}
	}

	private void handleDualResults(final ArrayList<MeasureResultBase> resultList) {
		// Both handlers cast to BraceletMeasureResult, so every entry they read must be a bracelet
		// result.
		BraceletMeasureResult result = (BraceletMeasureResult) resultList.get(1);
		final int stepCount = result.getStepCount();
		// When the second result has no steps, nothing is saved for it and the first result is
		// handled straight away.
		if(stepCount > 0){
			// 先保存第二条结果，保存完成后再处理第一条
			MesureDataSaveManager.getInstance().saveMeasureResult(result, 0, new IOnSaveMeasureDataCallback() {
				@Override
				public void onSaveMeasureDataFinish(int result) {
					handleSingleResult(resultList);
				}
			});

		}else{
			handleSingleResult(resultList);
		}
	}
	
	
	final void handleSingleResult(ArrayList<MeasureResultBase> resultList) {
		BraceletMeasureResult result = (BraceletMeasureResult) resultList.get(0);
		final int stepCount = result.getStepCount();
		// With zero or negative steps nothing is saved and success is reported on the UI thread;
		// otherwise the count is reported with the save's own result code once saving finishes.
		if(stepCount > 0){
			MesureDataSaveManager.getInstance().saveMeasureResult(result, 0, new IOnSaveMeasureDataCallback() {
				@Override
				public void onSaveMeasureDataFinish(int result) {
					if(syncCallback != null){
						syncCallback.onBraceletSyncStateChanged(stepCount, result);
					}
				}
			});
		}else{
			HHandlerProxy.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if(syncCallback != null){
						syncCallback.onBraceletSyncStateChanged(stepCount, MesureDataSaveManager.RESULT_SUCCESS);									
					}
				}
			});
		}
	}
	
	
	
	@Override
	public void onBPBleDataError() {
		
	}
	
	private void notifySyncFailed() {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(syncCallback != null){
					syncCallback.onBraceletSyncStateChanged(0, -1);				
				}
			}
		});
	}
	
	/**
	 * Stops the running measurement; the stored callback stays set.
	 */
	public void closeConnect(){
		if(measureManager != null){
			measureManager.stop();
		}
	}
	

	public interface IOnBraceletSyncCallback{
		void onBraceletSyncStateChanged(int count, int result);
	}

	@Override
	public void onOldScaleFound() {
	}
}
