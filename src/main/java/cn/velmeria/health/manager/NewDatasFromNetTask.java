/*
 * The reminders are handled strictly in order: execute sends the request for index 0, and each
 * successful answer converts and stores its readings, advances index and sends the next request,
 * so only one request is outstanding at a time. Results and infos accumulate across all reminders.
 * The first failing answer ends the chain with -1 and keeps what was gathered so far. The callback
 * is posted to the UI thread once.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.NewDataInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.manager.HWPMeasureRecordManager;
import cn.velmeria.hwp.util.HWPCallbackEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches, one reminder after the other, the readings each new data reminder stands for (op 1033,
 * the days from its begin to its end time; a blood glucose meter (device 7) gives blood sugar,
 * the others blood pressure), keeps them as measure results, marks the reminder fetched and hands
 * all of them to the callback on the UI thread (-1 when a request failed).
 */
class NewDatasFromNetTask implements HWPCallbackEx {

	private final NewDataManager manager;
	private final ArrayList<NewDataInfo> datas;
	private final NewDataManager.IOnGetNewDatasFromNetCallback callback;
	private final ArrayList<MeasureResultBase> results = new ArrayList<MeasureResultBase>();
	private final ArrayList<BaseMeasureResult> infos = new ArrayList<BaseMeasureResult>();
	/**
	 * The position of the reminder whose answer is awaited; datas must hold at least one entry
	 * before execute, since index 0 is read at once.
	 */
	private int index;

	NewDatasFromNetTask(NewDataManager manager, ArrayList<NewDataInfo> datas, NewDataManager.IOnGetNewDatasFromNetCallback callback) {
		this.manager = manager;
		this.datas = datas;
		this.callback = callback;
	}

	public void execute() {
		request(datas.get(index));
	}

	private static int recordType(NewDataInfo info) {
		// Device 7 maps to record type 5 and every other device maps to 1; the same mapping picks
		// the parsing branch below.
		return info.getDeviceId() == 7 ? 5 : 1;
	}

	private void request(NewDataInfo info) {
		HWPMeasureRecordManager.getHistoricalMeasureRecords(String.valueOf(info.getUserId()), recordType(info),
				DateUtils.millisecondToDate(info.getBeginDt()), DateUtils.millisecondToDate(info.getEndDt()), 0, 0, this);
	}

	@Override
	public void onHWPCallback(String key, JSONObject json) {
		// A failure leaves the current and later reminders unmarked, so they stay unfetched
		// (isPull 0), while earlier ones are already marked.
		if (json == null || json.optInt("code", -1) != 0) {
			finish(-1);
			return;
		}
		NewDataInfo info = datas.get(index);
		int uid = PesLoginManager.getInstance().getUid();
		ArrayList<BaseMeasureResult> fetched = new ArrayList<BaseMeasureResult>();
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			long insertDt = DateUtils.formatedateToLong(o.optString("insert_dt"));
			// The request covers whole days, so entries outside the reminder's exact begin-to-end
			// span are dropped; for a reminder whose begin equals its end, only readings with that
			// exact insert time remain.
			if (insertDt < info.getBeginDt() || insertDt > info.getEndDt()) {
				continue;
			}
			if (recordType(info) == 5) {
				BloodSugarInfo bs = new BloodSugarInfo();
				bs.setUserId(uid);
				bs.setDeviceId(info.getDeviceId());
				bs.setSugarValue((float) o.optDouble("blood_sugar", 0));
				bs.setUserState(o.optInt("user_state"));
				bs.setIsMedication(o.optInt("is_medication"));
				bs.setColorValue(o.optInt("color_value"));
				bs.setColorValuePer((float) o.optDouble("color_value_per", 0));
				bs.setRangeDesc(o.optString("range_desc"));
				bs.setShortDesc(o.optString("short_desc"));
				bs.setInsertDt(insertDt);
				fetched.add(bs);
			} else {
				BloodPressureInfo bp = new BloodPressureInfo();
				bp.setUserId(uid);
				bp.setDeviceId(info.getDeviceId());
				bp.setSysValue(o.optInt("systolic_value"));
				bp.setDiaValue(o.optInt("diastolic_value"));
				bp.setIsMedication(o.optInt("is_medication"));
				bp.setColorValue(o.optInt("color_value"));
				bp.setColorValuePer((float) o.optDouble("color_value_per", 0));
				bp.setRangeDesc(o.optString("range_desc"));
				bp.setShortDesc(o.optString("short_desc"));
				bp.setInsertDt(insertDt);
				fetched.add(bp);
			}
		}
		// The raw readings go to infos and their conversions to results; both lists grow reminder
		// by reminder.
		if (recordType(info) == 5) {
			results.addAll(manager.convertBloodSugar(info.getDeviceId(), fetched));
		} else {
			results.addAll(manager.convertBloodPressure(info.getDeviceId(), fetched));
		}
		infos.addAll(fetched);
		// The reminder is marked fetched even when no entry fell inside the span, so an empty
		// answer still clears it.
		manager.healthDbHelper.getDbNewData().updateNewDataPullState(uid, info.getBeginDt(), info.getEndDt(), 1);
		index++;
		if (index < datas.size()) {
			request(datas.get(index));
		} else {
			finish(0);
		}
	}

	/**
	 * results and infos are read when the posted runnable runs; with a code of -1 they hold the
	 * readings of the reminders that succeeded before the failure.
	 */
	private void finish(final int code) {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onGetNewDatasFromNetStateChanged(code, results, infos);
				}
			}
		});
	}
}
