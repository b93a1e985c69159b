/*
 * Manages supported and bound health devices, linking the local database helper with the server
 * calls in HWPDeviceManager. Database work runs in SafeAsyncTask subclasses, and their
 * onPostExecute passes the result to the caller's callback. Server calls take a callback object
 * whose finish method parses or stores data and then reports. The singleton reads the database
 * helper only once, when it is built, so DBManager.initDataBase has to run before the first
 * getInstance call. GSM unbind requests wait in unbindCallbacks, keyed by device index, until the
 * user's GSM weight history has been deleted.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.hwp.manager.HWPDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceManager {
	
	public static final int LOAD_FROM_DB = 1;
	public static final int LOAD_FROM_NET = 2;
	final String tag = DeviceManager.class.getSimpleName();
	
	private static volatile DeviceManager instance;
	/**
	 * Captured once in the constructor; if DBManager had not yet been initialised, this stays null
	 * for the singleton's lifetime.
	 */
	HealthDBHelper dbHelper;
	
	public static DeviceManager getInstance(){
		if(instance == null){
			synchronized(DeviceManager.class){
				if(instance == null){
					instance = new DeviceManager();
				}
			}
		}
		return instance;
	}
	
	private DeviceManager(){
		dbHelper = DBManager.getInstance().getHealthDBHelper();
		
	}
	public void getSupportDevicesFromDb(IOnGetSupportDeviceCallback callback){
		new GetSupportDevicesFromDbTask(callback).execute();
	}
	
	/**
	 * Sends the token that parseSupportDevices last stored under device_token, or "0" before any
	 * token has been stored.
	 */
	public void getSupportDevicesFromNet(String token, IOnGetSupportDeviceCallback callback){
		String from = "0";
		String oldToken = HealthPreferences.getStringValue("device_token", "0");
		HWPDeviceManager.getSupportDevices(token, from, oldToken, new GetSupportDevicesFromNetCallback(callback));
	}
	
	class GetSupportDevicesFromNetCallback implements IOnGetSupportDevicesCallback{
		IOnGetSupportDeviceCallback callback;
		
		public GetSupportDevicesFromNetCallback(
				IOnGetSupportDeviceCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onGetSupportDevicesFinish(int returnCode,JSONObject data) {
			Loger.log(tag, tag + "->onGetSupportDevicesFinish==>returnCode =" + returnCode + ", data =" + data);
			// The parsed rows are written to the equipment table before the caller hears of them,
			// whatever returnCode is; a null or list-less data object throws inside the parse's
			// try and yields an empty list.
			ArrayList<SupportDevice> supportDevices = parseSupportDevices(data);
			dbHelper.getDbEquipment().addEquipmentsToDB(supportDevices);
			if(callback != null){
				// The server returnCode goes into the first slot, where the database path reports
				// 0; the second slot then carries 1, as a database result with 1 to 5 rows does.
				callback.onGetSupportDeviceStateChanged(returnCode, 1, supportDevices);
			}
		}
	}
	
	final ArrayList<SupportDevice> parseSupportDevices(JSONObject data){
		ArrayList<SupportDevice> supportDevices = new ArrayList<SupportDevice>();
		try {
			//记录token
			String token = data.optString("token", "");
			// An empty or missing token leaves the stored one untouched.
			if(!"".equals(token)){
				HealthPreferences.setStringValue("device_token", token);
			}
			//解析device列表
			JSONArray jDevices = data.getJSONArray("list");
			for (int i = 0; i < jDevices.length(); i++) {
				SupportDevice device = new SupportDevice();
				// An item that is not a JSON object throws inside the try, which ends the loop and
				// keeps the devices parsed so far.
				JSONObject id = (JSONObject) jDevices.opt(i);
				int phoneOs = id.optInt("phone_os", 0);
				// Only entries with phone_os 1 are kept; all others are skipped.
				if(phoneOs == 1){
					// device_type fills both the device id here and the device type below.
					device.setDeviceId(id.optInt("device_type", 0));
					device.setDeviceName(id.optString("device_name", ""));
					device.setDeviceDesc(id.optString("device_desc", ""));
					device.setBleName(id.optString("bluetooth_name", ""));
					device.setBlePwd(id.optString("bluetooth_password", ""));
					device.setUuid(id.optString("UUID", ""));
					device.setClientVersion(id.optString("client_version", ""));
					device.setDeviceIconFileName(id.optString("device_icon", ""));
					device.setDeviceType(id.optInt("device_type", 0));
					device.setIsOfficial(id.optInt("is_official", 0));
					device.setInsertDt(id.optString("insert_dt", ""));
					device.setBuyUrl(id.optString("buy_url", ""));
					supportDevices.add(device);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return supportDevices;
	}
	
	class GetSupportDevicesFromDbTask extends SafeAsyncTask<Void, Void, ArrayList<SupportDevice>>{
		IOnGetSupportDeviceCallback callback;
		
		public GetSupportDevicesFromDbTask(
				IOnGetSupportDeviceCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		protected ArrayList<SupportDevice> onDoInBackground(Void... params) {
			ArrayList<SupportDevice> supportDevices = dbHelper.getSupportDevices();
			return supportDevices;
		}
		@Override
		protected void onPostExecute(ArrayList<SupportDevice> result) {
			boolean isAll = false;
			// isAll is 1 only for 1 to 5 rows; an empty table or 6 or more rows give 0. Example: 3
			// rows report (0, 1, list) and 7 rows report (0, 0, list).
			if(result.size() > 0 && result.size() <= 5){
				isAll = true;
			}
			if(callback != null){
				callback.onGetSupportDeviceStateChanged(0, isAll?1:0, result);				
			}
		}
	}
	public void getBindDevicesFromDb(int userId, IOnGetBindDevicesCallback callback){
		new GetBindDevicesFromDbTask(userId, callback).execute();
	}
	class GetBindDevicesFromDbTask extends SafeAsyncTask<Void, Void, ArrayList<BindDeviceInfo>>{
		IOnGetBindDevicesCallback callback;
		int userId;
		public GetBindDevicesFromDbTask(int userId,IOnGetBindDevicesCallback callback) {
			super();
			this.userId = userId;
			this.callback = callback;
		}
		@Override
		protected ArrayList<BindDeviceInfo> onDoInBackground(Void... params) {
			return dbHelper.getBindDeviceInfos(userId);
		}
		@Override
		protected void onPostExecute(ArrayList<BindDeviceInfo> result) {
			if(callback != null){
				callback.onGetBindDevicesStateChanged(result);
			}
		}
	}
	public void getBindDevicesFromDb(int userId, int deviceType, IOnGetBindDeviceCallback callback){
		new GetBindDeviceFromDbTask(userId, deviceType, callback).execute();
	}
	
	class GetBindDeviceFromDbTask extends SafeAsyncTask<Void, Void, BindDeviceInfo>{
		IOnGetBindDeviceCallback callback;
		int userId;
		int deviceType;
		public GetBindDeviceFromDbTask(int userId, int deviceType,IOnGetBindDeviceCallback callback) {
			super();
			this.userId = userId;
			this.deviceType = deviceType;
			this.callback = callback;
		}
		@Override
		protected BindDeviceInfo onDoInBackground(Void... params) {
			return dbHelper.getBindDeviceInfo(userId, deviceType);
		}
		@Override
		protected void onPostExecute(BindDeviceInfo result) {
			if(callback != null){
				callback.onGetBindDeviceStateChanged(result);
			}
		}
	}
	public void bindBluetoothDevice(BindDeviceInfo deviceInfo,IOnBindDeviceCallback callback){
		new BindBluetoothDeviceTask(deviceInfo,callback).execute();
	}
	/**
	 * 绑定蓝牙设备
	 */
	class BindBluetoothDeviceTask extends SafeAsyncTask<Void, Void, Boolean>{
		BindDeviceInfo deviceInfo;
		IOnBindDeviceCallback callback;
		public BindBluetoothDeviceTask(BindDeviceInfo deviceInfo,IOnBindDeviceCallback callback) {
			super();
			this.deviceInfo = deviceInfo;
			this.callback = callback;
		}
		
		@Override
		protected Boolean onDoInBackground(Void... params) {

			return dbHelper.insertOrUpdateDeviceInfo(deviceInfo);
		
			
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(callback != null){
				// The Boolean maps to 1 or 0; no device info is passed back.
				callback.onBindDeviceStateChanged(result?1:0, null);
			}
		}
	}
	
	/**
	 * Runs without a callback, so the caller gets no report on the deletion.
	 */
	public void unbindBluetoothDevice(int deviceType){
		new UnbindBluetoothDeviceTask(deviceType).execute();
	}

	/**
	 * 解绑蓝牙设备
	 */
	class UnbindBluetoothDeviceTask extends SafeAsyncTask<Void, Void, Void>{
		int deviceType;

		public UnbindBluetoothDeviceTask(int deviceType) {
			super();
			this.deviceType = deviceType;
		}

		@Override
		protected Void onDoInBackground(Void... params) {
			dbHelper.deleteBindedDevice(deviceType);
			return null;
		}
	}
	/**
	 * 获取已绑定的GSM设备
	 */
	public void getBindedGsmDevices() {
		int userId = PesLoginManager.getInstance().getUid();
		BusinessCard card = UserPropertyManger.getInstance().getBusinessCardFromLocal(userId);
		// Gender comes from the locally cached business card; a missing card or a negative gender
		// is sent as 0.
		int gender = 0;
		if(card != null){
			gender = card.getGender() < 0 ? 0 : card.getGender();
		}
		HWPDeviceManager.getBindedGsmDevices("", userId, gender, new GetBindedGsmDevicesCallback());
	}

	class GetBindedGsmDevicesCallback implements IOnGetBindedGsmDevicesCallback{

		@Override
		public void onGetBindedGsmDevicesFinish(int returnCode, JSONObject data,JSONObject response) {
			// The reply is only logged; nothing is stored or reported.
			Loger.log(tag, tag + "->onGetBindedGsmDevicesFinish==>returnCode =" + returnCode + ", data =" + data);
		}
		
	}

	/**绑定GSM设备*/
	public void bindGsmDevice(String sn, int btIdx, String mac,IOnBindDeviceCallback callback) {
		int userId = PesLoginManager.getInstance().getUid();
		BusinessCard card = UserPropertyManger.getInstance().getBusinessCardFromLocal(userId);
		int gender = 0;
		if(card != null){
			gender = card.getGender() < 0 ? 0 : card.getGender();
		}
		// Operation 1 is used here for binding, and unbindGsmDevice uses 2 for unbinding.
		HWPDeviceManager.bindOrUnbindGsmDevice(sn, btIdx, mac, 1, gender ,new BindGsmDeviceCallback(btIdx, userId, mac, callback));
	}

	class BindGsmDeviceCallback implements IOnBindOrUnbindGsmDevicesCallback{
		int btIdx;
		int userId;
		String mac;
		IOnBindDeviceCallback callback;
		
		
		public BindGsmDeviceCallback(int btIdx, int userId,
				String mac,IOnBindDeviceCallback callback) {
			super();
			this.btIdx = btIdx;
			this.userId = userId;
			this.mac = mac;
			this.callback = callback;
		}


		@Override
		public void onBindOrUndindGsmDeviceFinish(int returnCode,
				JSONObject data,JSONObject csAddonInfo) {
			
			// Takes the name of the last supported device whose id equals btIdx; with no match,
			// the name stays unset.
			BindDeviceInfo deviceInfo = new BindDeviceInfo(userId, btIdx, mac);
			for (SupportDevice device : dbHelper.getSupportDevices()) {
				if (device.getDeviceId() == btIdx) {
					deviceInfo.setDeviceName(device.getDeviceName());
				}
			}
			// Only return code 0 stores the binding, but the callback gets the built info for any
			// code.
			if(returnCode == 0){
				dbHelper.insertOrUpdateDeviceInfo(deviceInfo);
			}
			if(callback != null){
				callback.onBindDeviceStateChanged(returnCode, deviceInfo);
			}
			
		}		
		
	}

	/**待通知的解绑回调，以设备序号为键*/
	private HashMap<Integer, IOnUnbindDeviceCallback> unbindCallbacks = new HashMap<Integer, IOnUnbindDeviceCallback>();
	/**解绑GSM设备*/
	public void unbindGsmDevice(int btIdx,String mac,IOnUnbindDeviceCallback callback) {
		// A repeated request for an index that is already pending only replaces the callback and
		// makes no second server call, so the single reply notifies the latest callback.
		if(unbindCallbacks.containsKey(btIdx)){
			unbindCallbacks.put(btIdx, callback);
		}else{
			unbindCallbacks.put(btIdx, callback);
			//解绑设备
			int userId = PesLoginManager.getInstance().getUid();
			BusinessCard card = UserPropertyManger.getInstance().getBusinessCardFromLocal(userId);
			byte gender = 0;
			if(card != null){
				gender = card.getGender() < 0 ? 0 : card.getGender();
			}
			// The device index in text form is sent in the serial number slot.
			HWPDeviceManager.bindOrUnbindGsmDevice(btIdx+"", btIdx, mac, 2, gender,new UnbindGsmDeviceCallback(userId,btIdx));			
		}
	}

	class UnbindGsmDeviceCallback implements IOnBindOrUnbindGsmDevicesCallback{
		int userId;
		int btIdx;
		public UnbindGsmDeviceCallback(int userId,int btIdx) {
			super();
			this.userId = userId;
			this.btIdx = btIdx;
		}

		@Override
		public void onBindOrUndindGsmDeviceFinish(int returnCode, JSONObject data,JSONObject csAddonInfo) {
			// Deletion starts whatever the server returned, and it removes the weight history of
			// the whole user, not just this device.
			new DeleteGsmWeightTask(userId,btIdx).execute();
		}
	}
	class DeleteGsmWeightTask extends SafeAsyncTask<Void, Void, Void>{
		int userId;
		int btIdx;
		public DeleteGsmWeightTask(int userId,int btIdx) {
			super();
			this.userId = userId;
			this.btIdx = btIdx;
		}

		@Override
		protected Void onDoInBackground(Void... params) {
			dbHelper.deleteGsmWeightHistory(userId);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			//通知解绑结果
			if(unbindCallbacks.containsKey(btIdx)){
				IOnUnbindDeviceCallback unbindCallback = unbindCallbacks.get(btIdx);
				if(unbindCallback != null){
					unbindCallback.onUnbindDeviceStateChanged(1, btIdx);
				}
				unbindCallbacks.remove(btIdx);
			}
		}
	}

	
	
	
	public interface IOnGetSupportDeviceCallback{
		void onGetSupportDeviceStateChanged(int returnCode, int isAll, ArrayList<SupportDevice> supportDevices );
	}
	public interface IOnGetBindDevicesCallback{
		void onGetBindDevicesStateChanged(ArrayList<BindDeviceInfo> supportDevices);
	}
	public interface IOnGetBindDeviceCallback{
		void onGetBindDeviceStateChanged(BindDeviceInfo supportDevices);
	}
	public interface IOnBindDeviceCallback{
		void onBindDeviceStateChanged(int isSuccess, BindDeviceInfo supportDevices);
	}
	public interface IOnUnbindDeviceCallback{
		void onUnbindDeviceStateChanged(int isSuccess, int device);
	}

	/**根据SN获取GSM设备的绑定者*/
	public void getGsmDeviceBinderBySn(String weight, IOnGetGsmBinderCallback callback) {
		int userId = PesLoginManager.getInstance().getUid();
		BusinessCard card = UserPropertyManger.getInstance().getBusinessCardFromLocal(userId);
		int gender = 0;
		if(card != null){
			gender = card.getGender() < 0 ? 0 : card.getGender();
		}
		HWPDeviceManager.getGsmDeviceBinderBySn(weight,gender,weight,new GetGsmBinderCallback(callback));
	}
	class GetGsmBinderCallback implements IOnGetGsmBinWeightCallback{
		IOnGetGsmBinderCallback callback;
		
		public GetGsmBinderCallback(IOnGetGsmBinderCallback callback) {
			super();

			this.callback = callback;
		}
	
		@Override
		public void onGetGsmBinderWeightFinish(int returnCode,
				JSONObject data,JSONObject csAddonInfo) {
			
			if(callback != null){
				// Reports the server's code and the binder's uid from data (0 when there is none).
				JSONObject binder = data == null ? null : data.optJSONObject("data");
				callback.onGetGsmBinderStateChanged(returnCode, binder == null ? 0 : binder.optInt("user_id"));
			}
			
		}
	}
	
	/**选择设备返回*/
	public void onDeviceTaken(int userId, int deviceType, String mac){
		Loger.log(tag, tag + "->onDeviceTaken()->userId:" + userId + ", deviceType:" + deviceType + ", deviceSn:" + mac);
		new DeviceTakenTask(deviceType,mac,userId).execute();
	}
	
	class DeviceTakenTask extends SafeAsyncTask<Void, Void, Void>{
		int deviceType;
		String deviceSn;
		int userId;
		public DeviceTakenTask(int deviceType, String deviceSn, int userId) {
			super();
			this.deviceType = deviceType;
			this.deviceSn = deviceSn;
			this.userId = userId;
		}
		
		@Override
		protected Void onDoInBackground(Void... params) {
			// Only type 5 is stored; every other type is ignored.
			switch (deviceType) {
			//绑定智能手环
			case 5:
				dbHelper.insertOrUpdateDeviceInfo(new BindDeviceInfo(userId, 5, deviceSn));
				break;

			default:
				break;
			}
			return null;
		}
	}
	
	/**
	 * 当前设备id转换为recordType
	 */
	public int changeDeviceIdToRecordType(int deviceId) {
		// Maps device ids to record types, with 0 for any unlisted id. Example: ids 1 and 5 give
		// 1, ids 2 and 6 give 3, id 4 gives 11, id 7 gives 5, and id 3 gives 0.
		int recordType = 0;
		switch (deviceId) {
			case 1:
			case 5:
				recordType = 1;
				break;
			case 2:
				recordType = 3;
				break;
			case 4:
				recordType = 11;
				break;
			case 6:
				recordType = 3;
				break;	
			case 7:
				recordType = 5;
				break;
			default:
				break;
		}
		return recordType;
	}
	
	public interface IOnGetGsmBinderCallback{
		void onGetGsmBinderStateChanged(int isSuccess,int gsmType);
	}
}
