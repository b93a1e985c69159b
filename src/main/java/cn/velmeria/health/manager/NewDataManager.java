/*
 * Singleton that handles reminders about new measurement data. It covers pushed measurement
 * notices, a notification request guarded by a 60-second timeout, the new-data count, loading new
 * data from the database and the network, and turning downloaded blood sugar and blood pressure
 * entries into saved measure results. Most work is handed to task objects that receive this
 * manager. Server answers and timeouts are posted to the UI thread through HHandlerProxy. Callers
 * share one pending notification request: GetMeasureNotification queues callers in
 * notificationCallbacks and starts the timeout keyed by the user id. The JSON answer is parsed by
 * onGetMeasureNotification(JSONObject) and passed on to the int overload. An expiry instead
 * arrives in onTimeout.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.app.HManager;
import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.NewDataInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.TimeoutHelper;
import cn.velmeria.health.util.handler.HHandlerProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class NewDataManager implements TimeoutHelper.OnTimeoutCallback<Integer> {
	private final String TAG = NewDataManager.class.getSimpleName();
	private static volatile NewDataManager instance;
	HealthDBHelper healthDbHelper;
	TimeoutHelper<Integer> timeoutHelper;
	/**
	 * Callers waiting on the one notification request in flight. When this list is not empty, a
	 * request is treated as already running, so later callers join it instead of starting another.
	 */
	ArrayList<IOnGetMeasureNotificationCallback> notificationCallbacks;
	/**
	 * Wall-clock time in milliseconds at which the current notification request was started.
	 */
	long requestTime;
	private NewDataManager(){
		healthDbHelper = DBManager.getInstance().getHealthDBHelper();
		timeoutHelper = new TimeoutHelper<Integer>();
		// Registering this manager routes every timeout from the helper to onTimeout.
		timeoutHelper.setCallback(this);
		notificationCallbacks = new ArrayList<IOnGetMeasureNotificationCallback>();
	}
	public static NewDataManager getInstance(){
		// Double-checked locking; the field is volatile, so another thread never sees a partly
		// built manager.
		if (instance == null) {
			synchronized (NewDataManager.class) {
				if (instance == null) {
					instance = new NewDataManager();				
				}
			}
		}
		return instance;
	}

	/**
	 * 推送消息
	 * 
	 * @param time
	 *            最后一次测量的时间
	 */
	public void onMeasureNotification(int measureType, int samplingType, long time){
		// The task takes time before samplingType, which is the reverse of this method's parameter
		// order.
		new MeasureNotificationTask(this, measureType, time, samplingType).execute();
	}
	/**
	 * 获取新数据提醒
	 * @param callback
	 */
	public void GetMeasureNotification(IOnGetMeasureNotificationCallback callback){
		// A request is already pending: the caller is added once and waits for that answer, and no
		// new timeout is started.
		if (notificationCallbacks.size() > 0) {
			if (!notificationCallbacks.contains(callback)) {
				notificationCallbacks.add(callback);
			}
		}else if (HManager.getMeasureNotification()) {
			requestTime = System.currentTimeMillis();
			notificationCallbacks.add(callback);
			// The timeout is keyed by the current user id and lasts 60000 ms, or 60 s; if no
			// answer comes first, onTimeout fires.
			timeoutHelper.request(PesLoginManager.getInstance().getUid(), 60000);
		}else {
			// With notifications off, the caller gets -1 at once and is not kept in the list.
			callback.onGetMeasureNotificationStateChanged(-1);
		}				
	}
	/**
	 * 获取新数据消息提醒回调
	 */
	public interface IOnGetMeasureNotificationCallback {
		/**
		 * 获取新数据消息提醒回调
		 * @param state -1获取失败
		 */
		public void onGetMeasureNotificationStateChanged(int state);
	}
	/**
	 * Reached on the UI thread from the JSON overload below; the work continues in
	 * NewDataNotificationTask.
	 */
	public void onGetMeasureNotification(int code, ArrayList<NewDataInfo> newinfos, int measureNumbers){
		new NewDataNotificationTask(this, measureNumbers, code,newinfos).execute();	
	}
	/**
	 * The session's answer to getMeasureNotification: code, measure_numbers and list[] of
	 * {device_id, begin_dt, end_dt, data_count}, handed on on the UI thread.
	 */
	public void onGetMeasureNotification(JSONObject answer) {
		final ArrayList<NewDataInfo> infos = new ArrayList<NewDataInfo>();
		JSONArray list = answer.optJSONArray("list");
		// A missing "list" gives an empty infos list, but code and count are still read and handed
		// on.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			NewDataInfo info = new NewDataInfo();
			// The user id comes from the current login, not from the answer.
			info.setUserId(PesLoginManager.getInstance().getUid());
			info.setDeviceId(o.optInt("device_id"));
			// The begin and end strings are turned into long times by DateUtils.formatedateToLong.
			info.setBeginDt(DateUtils.formatedateToLong(o.optString("begin_dt")));
			info.setEndDt(DateUtils.formatedateToLong(o.optString("end_dt")));
			info.setDataCount(o.optInt("data_count"));
			infos.add(info);
		}
		// A missing code counts as -1 and a missing measure_numbers counts as 0.
		final int code = answer.optInt("code", -1);
		final int count = answer.optInt("measure_numbers");
		// The parsed values are final locals so the Runnable can capture them for the UI-thread
		// hand-off.
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				onGetMeasureNotification(code, infos, count);
			}
		});
	}
	/**
	 * 获取新数据个数
	 */
	public void getNewDataCount(IOnGetNewDataCountCallback callback) {
		int uid = PesLoginManager.getInstance().getUid();
		new NewDataCountTask(this, uid, callback).execute();
	}
	/**
	 * 获取新数据个数回调
	 */
	public interface IOnGetNewDataCountCallback {
		public void onGetNewDataCountStateChanged(int state);
	}
	public void getNewDatasFromDb(IOnGetNewDatasCallback callback){
		new NewDatasFromDbTask(this, callback).execute();
	}
	public interface IOnGetNewDatasCallback {
		public void onGetNewDatasStateChanged(ArrayList<NewDataInfo> datas);
	}
	/**
	 * 从网络获取新数据，列表为空时不请求
	 */
	public void getNewDataFromNet(ArrayList<NewDataInfo> datas, IOnGetNewDatasFromNetCallback callback) {
		// On a null or empty list the method returns without starting a task, and the callback is
		// never called.
		if (datas == null || datas.size() == 0) {
			return;
		}
		new NewDatasFromNetTask(this, datas, callback).execute();
	}
	/**
	 * 从网络获取新数据回调
	 */
	public interface IOnGetNewDatasFromNetCallback {
		public void onGetNewDatasFromNetStateChanged(int state, ArrayList<MeasureResultBase> metadatas, ArrayList<BaseMeasureResult> newInfos);
	}
	/**
	 * 将血糖数据转换为测量结果并保存
	 */
	final ArrayList<MeasureResultBase> convertBloodSugar(int deviceType, ArrayList<BaseMeasureResult> newInfos) {
		// Every entry must be a BloodSugarInfo because of the cast. An empty list gives an empty
		// result and saves nothing.
		ArrayList<MeasureResultBase> bgResults = new ArrayList<MeasureResultBase>();
		for (int i = 0; i < newInfos.size(); i++) {
			BloodSugarInfo bgInfo = (BloodSugarInfo) newInfos.get(i);		
			// The source entry is changed in place as well as being copied into the new result.
			bgInfo.setType(5);
			
			BGMeasureResult result = new BGMeasureResult();			
			result.setDeviceType(deviceType);
			result.setBloodGlucose(bgInfo.getSugarValue());
			result.setRecoderType(5);
			result.setUserState(bgInfo.getUserState());
			result.setMedicationState(bgInfo.getIsMedication());
			result.setMeasureDt(bgInfo.getInsertDt());
			result.setColorValue(bgInfo.getColorValue());
			result.setColorValuePer(bgInfo.getColorValuePer());
			result.setRangeDesc(bgInfo.getRangeDesc());
		
			bgResults.add(result);
			// Each result is saved as soon as it is built, before the next entry is read.
			MesureDataSaveManager.getInstance().saveMeasureResult(result, 0, null);
		}	
		return bgResults;
	}
	/**
	 *	将血压数据转换为测量结果并保存
	 */
	final ArrayList<MeasureResultBase> convertBloodPressure(int deviceType,ArrayList<BaseMeasureResult> newInfos){
		ArrayList<MeasureResultBase> bpResults = new ArrayList<MeasureResultBase>();

		for (int i = 0; i < newInfos.size(); i++){
			// Every entry must be a BloodPressureInfo. As with blood sugar, the source is retagged
			// in place and each result is saved right away.
			BloodPressureInfo bpInfo = (BloodPressureInfo) newInfos.get(i);
			bpInfo.setType(1);
			
			BPMeasureResult result = new BPMeasureResult();
			result.setSystolicPressure(bpInfo.getSysValue());
			result.setDiastolicPressure(bpInfo.getDiaValue());
			result.setDeviceType(deviceType);
			result.setRecoderType(1);
			result.setMedicationState(bpInfo.getIsMedication());
			result.setMeasureDt(bpInfo.getInsertDt());
			bpResults.add(result);
			MesureDataSaveManager.getInstance().saveMeasureResult(result, 0, null);
		}
		return bpResults;
	}
	/**
	 * 清除新数据提醒
	 */
	public void clearNewDataRemind() {
		new ClearNewDataRemindTask(this).execute();
	}
	@Override
	public void onTimeout(TimeoutHelper<Integer> helper, Integer key) {
		// The timeout arrives off the UI thread, so the follow-up work is posted through
		// TimeoutUiRunnable.
		HHandlerProxy.runOnUIThread(new TimeoutUiRunnable(this));
	}
}
