/*
 * Fetches, deletes and caches a user's health measurement records, both through a remote service
 * and in local database tables, dispatching on a numeric measure type. MeasureRecordManager is a
 * singleton. Local reads and updates each run as a new task object bound to it. Network fetches,
 * deletes and history queries go through HWPMeasureRecordManager under a string key, and their
 * listeners wait in three maps under that key, so a repeated request only swaps the listener.
 * parseAndSaveRecords turns a response's "list" array into typed records and can replace the
 * user's uploaded rows of that type. deleteRecordFromDb removes one record's local rows; both
 * methods switch on the same type numbers, where 6 and 13 are not handled.
 */
package cn.velmeria.health.manager.health;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.manager.HWPMeasureRecordManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 测量记录查询、删除等
 * 
 */
public class MeasureRecordManager {

	/**
	 * Created lazily by getInstance; volatile so that the double-checked lock there publishes a
	 * fully built instance to other threads.
	 */
	private static volatile MeasureRecordManager instance = null;

	final String tag = MeasureRecordManager.class.getSimpleName();

	private final int actTypeGet = 1;
	private final int actTypeDelete = 2;

	/**
	 * Taken once from DBManager in the constructor; every local replace and delete below goes
	 * through this helper.
	 */
	HealthDBHelper healthDbHelper;

	/**
	 * Listeners for pending network fetches, keyed by "measureType_patientCardId"; a key present
	 * here means a fetch for it has already been sent.
	 */
	HashMap<String, IOnGetRecordFromNetCallback> netRecordCallbacks;
	/**
	 * Listeners for pending remote deletes, keyed by "measureType_measureTime"; for example, type
	 * 5 at time 123456 gives "5_123456".
	 */
	HashMap<String, IOnDelRecordCallback> delRecordCallbacks;
	/**
	 * Listeners for pending history queries, keyed by patient, start, end and type joined with
	 * underscores.
	 */
	HashMap<String, IOnGetHistoricalMeasureRecordCallback> historicalRecordCallbacks;

	/**
	 * Returns the one shared manager. The outer null check skips locking once the instance is
	 * built; the inner one stops two threads that both saw null from each constructing an
	 * instance.
	 */
	public static MeasureRecordManager getInstance() {
		if (instance == null) {
			synchronized (MeasureRecordManager.class) {
				if (instance == null) {
					instance = new MeasureRecordManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way in; DBManager has to be able to supply its health
	 * helper at the time of the first getInstance call.
	 */
	private MeasureRecordManager() {
		this.healthDbHelper = DBManager.getInstance().getHealthDBHelper();
		netRecordCallbacks = new HashMap<String, MeasureRecordManager.IOnGetRecordFromNetCallback>();
		delRecordCallbacks = new HashMap<String, MeasureRecordManager.IOnDelRecordCallback>();
		historicalRecordCallbacks = new HashMap<String, MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback>();
	}

	/**
	 * Each local read builds a new task bound to this manager and starts it at once; the result
	 * reaches the caller only through the callback, not through a return value.
	 */
	public void getMeasureRecordFromDb(int measureType, IOnGetRecordFromDbCallback callback) {
		new FetchRecordsFromDbTask(this, measureType, callback).execute();
	}

	public void getLastMeasureRecordFromDb(int measureType, IOnGetLastRecordFromDbCallback callback) {
		new FetchLastRecordFromDbTask(this, measureType, callback).execute();
	}

	/**
	 * Same pattern as the two reads above but with no measure type argument, so the task alone
	 * decides which records it reads.
	 */
	public void getYesterDaySleepData(IOnGetLastRecordFromDbCallback callback) {
		new FetchYesterdaySleepTask(this, callback).execute();
	}

	/**
	 * Starts a remote fetch of one type's records for a patient card; the outcome comes back later
	 * through callback.
	 */
	public void getMeasureRecordsFromNet(int measureType, String patientCardId, IOnGetRecordFromNetCallback callback) {

		// For example, type 3 and card "A7" give "3_A7"; the same string is passed on as the
		// request key.
		String key = measureType + "_" + patientCardId;

		// 同一请求进行中时只替换回调，不重复请求
		if (netRecordCallbacks.containsKey(key)) {
			// An existing key only swaps the listener, so whatever finishes a request has to
			// remove its key from this map, or later fetches for that type and card are never
			// sent.
			netRecordCallbacks.put(key, callback);
		} else {
			netRecordCallbacks.put(key, callback);

			// Gender comes from the logged-in user's locally stored card, even though the records
			// are requested for patientCardId.
			int userId = PesLoginManager.getInstance().getUid();
			// Stays 0 when no local card exists.
			byte gender = 0;

			BusinessCard card = UserPropertyManger.getInstance().getBusinessCardFromLocal(userId);
			if (card != null) {
				// Negative genders are clamped to 0, so -1 is sent as 0 and only values of 0 and
				// above go out.
				gender = card.getGender() < 0 ? 0 : card.getGender();
			}

			// actTypeGet selects the fetch path of getOrDelMeasureRecords. delMeasureRecord calls
			// the same method with actTypeDelete.
			HWPMeasureRecordManager.getOrDelMeasureRecords(key, measureType, actTypeGet, patientCardId, "", gender, new NetRecordsCallback(this));
		}
	}

	/**
	 * Parses jObject's "list" for the given measure type into typed records owned by the logged-in
	 * uid and returns them as one list. When isSaveToDB is true and at least one record parsed,
	 * the user's uploaded rows of that type are deleted and the new ones inserted. An empty or
	 * failed parse leaves the table untouched. Unlisted types return an empty list.
	 */
	final ArrayList<BaseMeasureResult> parseAndSaveRecords(int measureType, boolean isSaveToDB, JSONObject jObject) {

		ArrayList<BaseMeasureResult> measureResults = new ArrayList<BaseMeasureResult>();
		// Records are stamped with the logged-in uid, not with the patient the fetch was made for.
		int uid = PesLoginManager.getInstance().getUid();

		switch (measureType) {
		case 1:
			ArrayList<BloodPressureInfo> bloodPressures = parseBloodPressures(uid, jObject);
			if (bloodPressures != null && bloodPressures.size() > 0) {
				if (isSaveToDB) {
					// Runs only after a non-empty parse, so an empty response or a parse error
					// never clears the stored rows; the delete comes before the insert.
					healthDbHelper.getDbBloodPressure().delUploadedBloodPressure(uid);
					healthDbHelper.getDbBloodPressure().addBloodPressuresToDB(bloodPressures);
				}
			}
			// Each parser returns a list object on every path, so addAll always gets a non-null
			// argument; an empty list adds nothing.
			measureResults.addAll(bloodPressures);
			break;
		case 2:
			ArrayList<HeightInfo> heightInfos = parseHeights(uid, jObject);
			if (heightInfos != null && heightInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbHeight().delUploadedHeight(uid);
					healthDbHelper.getDbHeight().addHeightInfosToDB(heightInfos);
				}
			}
			measureResults.addAll(heightInfos);
			break;
		case 3:
			ArrayList<WeightInfo> weightInfos = parseWeights(uid, jObject);

			if (weightInfos != null && weightInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbWeight().delUploadedWeight(uid);
					healthDbHelper.getDbWeight().addWeightInfosToDB(weightInfos);
				}
			}
			measureResults.addAll(weightInfos);
			break;
		case 4:
			ArrayList<HeartRateInfo> heartRates = parseHeartRates(uid, jObject);

			if (heartRates != null && heartRates.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbHeartRate().delUploadedHeartRate(uid);
					healthDbHelper.getDbHeartRate().addHeartRatesToDB(heartRates);
				}
			}
			measureResults.addAll(heartRates);
			break;
		case 5:
			ArrayList<BloodSugarInfo> bloodSugarInfos = parseBloodSugars(uid, jObject);
			if (bloodSugarInfos != null && bloodSugarInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbBloodSugar().delUploadedBloodSugar(uid);
					healthDbHelper.getDbBloodSugar().addBloodsugarsToDB(bloodSugarInfos);
				}
			}
			measureResults.addAll(bloodSugarInfos);
			break;
		// There is no case 6, and later the numbers jump from 12 to 14; such types fall through to
		// default and give an empty list.
		case 7:
			ArrayList<BMRInfo> bmrInfos = parseBmrs(uid, jObject);
			if (bmrInfos != null && bmrInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbBMR().delUploadedBmr(uid);
					healthDbHelper.getDbBMR().addBmrInfosToDB(bmrInfos);
				}
			}
			measureResults.addAll(bmrInfos);
			break;
		case 8:
			ArrayList<WaterInfo> waterInfos = parseWaterRates(uid, jObject);
			if (waterInfos != null && waterInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbWaterRate().delUploadedWater(uid);
					healthDbHelper.getDbWaterRate().addWaterInfosToDB(waterInfos);
				}
			}
			measureResults.addAll(waterInfos);
			break;
		case 9:
			ArrayList<VisceralFatInfo> visceralFatInfos = parseVisceralFats(uid, jObject);
			if (visceralFatInfos != null && visceralFatInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbVisceralFatRate().delUploadedVisceralFat(uid);
					healthDbHelper.getDbVisceralFatRate().addVisceralFatInfosToDB(visceralFatInfos);
				}
			}
			measureResults.addAll(visceralFatInfos);
			break;
		case 10:
			ArrayList<BMIInfo> bmiInfos = parseBmis(uid, jObject);
			if (bmiInfos != null && bmiInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbBMI().delUploadedBMI(uid);
					healthDbHelper.getDbBMI().addBMIsToDB(bmiInfos);
				}
			}
			measureResults.addAll(bmiInfos);
			break;
		case 11:
			ArrayList<StepCountInfo> stepCountInfos = parseStepCounts(uid, jObject);
			if (stepCountInfos != null && stepCountInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbStepCount().delUploadedStepCount(uid);
					healthDbHelper.getDbStepCount().addStepCountsToDB(stepCountInfos);
				}
			}
			measureResults.addAll(stepCountInfos);
			break;
		case 12:
			ArrayList<SleepInfo> sleepInfos = parseSleeps(uid, jObject);
			if (sleepInfos != null && sleepInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbSleep().delUploadedSleep(uid);
					healthDbHelper.getDbSleep().addSleepToDB(sleepInfos);
				}
			}
			measureResults.addAll(sleepInfos);
			break;
		case 14:
			ArrayList<MuscleRateInfo> muscleRateInfos = parseMuscleRates(uid, jObject);
			if (muscleRateInfos != null && muscleRateInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbMuscleRate().delUploadedMuscleRate(uid);
					healthDbHelper.getDbMuscleRate().addMuscleRateInfosToDB(muscleRateInfos);
				}
			}
			measureResults.addAll(muscleRateInfos);
			break;
		case 15:
			ArrayList<FatRateInfo> fatRateInfos = parseFatRates(uid, jObject);
			if (fatRateInfos != null && fatRateInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbFatRate().delUploadedFatRate(uid);
					healthDbHelper.getDbFatRate().addFatRateInfosToDB(fatRateInfos);
				}
			}
			measureResults.addAll(fatRateInfos);
			break;
		case 16:
			ArrayList<BoneInfo> boneInfos = parseBones(uid, jObject);
			if (boneInfos != null && boneInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbBone().delUploadedBone(uid);
					healthDbHelper.getDbBone().addBoneInfosToDB(boneInfos);
				}
			}
			measureResults.addAll(boneInfos);
			break;
		case 17:
			ArrayList<ProteinInfo> proteinInfos = parseProteins(uid, jObject);
			if (proteinInfos != null && proteinInfos.size() > 0) {
				if (isSaveToDB) {
					healthDbHelper.getDbProtein().delUploadedProtein(uid);
					healthDbHelper.getDbProtein().addProteinInfosToDB(proteinInfos);
				}
			}
			measureResults.addAll(proteinInfos);
			break;
		default:
			break;
		}
		return measureResults;
	}

	/**
	 * 
	 * 
	 * @param userId
	 *            数据属于某人
	 * @param jObject
	 * @return
	 */
	private ArrayList<BloodPressureInfo> parseBloodPressures(int userId, JSONObject jObject) {
		// Builds one BloodPressureInfo per JSON object in "list"; entries that are not objects are
		// skipped.
		ArrayList<BloodPressureInfo> bpInfos = new ArrayList<BloodPressureInfo>();
		try {
			// If getJSONArray throws because "list" is missing or not an array, the JSONException
			// handler returns the still-empty list.
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				BloodPressureInfo bpInfo = new BloodPressureInfo();

				JSONObject temp = infoLst.optJSONObject(i);
				// optJSONObject gives null for non-object entries, which are skipped without
				// stopping the loop.
				if (temp != null) {
					bpInfo.setUserId(userId);
					// optString gives "" for a missing key, and Integer.valueOf/Float.valueOf then
					// throw NumberFormatException. That is caught below as well, and the whole list
					// is then dropped, so an empty list is returned.
					bpInfo.setSysValue(Integer.valueOf(temp.optString("systolic_value")));
					bpInfo.setDiaValue(Integer.valueOf(temp.optString("diastolic_value")));
					bpInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					bpInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					bpInfo.setRangeDesc(temp.optString("range_desc"));
					bpInfo.setShortDesc(temp.optString("short_desc"));
					bpInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					// Unlike the numeric fields above, is_medication falls back to 0 when absent
					// instead of failing the list.
					bpInfo.setIsMedication(temp.optInt("is_medication", 0));
					bpInfos.add(bpInfo);
				}
			}
		} catch (JSONException e) {
			// Unlike the number handler below, this one does not clear the list.
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// For example, five entries where the third has "abc" as diastolic_value return an
			// empty list, not two records.
			bpInfos.clear();
		}
		return bpInfos;
	}

	/**
	 * Same pattern as parseBloodPressures; heart_rate_value, color_value and color_value_per must
	 * each hold a number string, or the whole list is cleared.
	 */
	private ArrayList<HeartRateInfo> parseHeartRates(int userId, JSONObject jObject) {
		ArrayList<HeartRateInfo> heartRateInfos = new ArrayList<HeartRateInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				HeartRateInfo heartRateInfo = new HeartRateInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					heartRateInfo.setUserId(userId);
					heartRateInfo.setShortDesc(temp.optString("short_desc"));
					heartRateInfo.setHeartRateValue(Integer.valueOf(temp.optString(("heart_rate_value"))));
					heartRateInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					heartRateInfo.setRangeDesc(temp.optString("range_desc"));
					heartRateInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					heartRateInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					heartRateInfos.add(heartRateInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			heartRateInfos.clear();
		}
		return heartRateInfos;
	}

	/**
	 * blood_sugar is read as a float, so "6.1" gives 6.1f, while user_state must be an integer
	 * string: "2" works, but "2.0" throws and clears the list.
	 */
	private ArrayList<BloodSugarInfo> parseBloodSugars(int userId, JSONObject jObject) {
		ArrayList<BloodSugarInfo> bloodSugarInfos = new ArrayList<BloodSugarInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				BloodSugarInfo bloodSugarInfo = new BloodSugarInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					bloodSugarInfo.setUserId(userId);
					bloodSugarInfo.setSugarValue(Float.valueOf(temp.optString("blood_sugar")));
					bloodSugarInfo.setUserState(Integer.valueOf(temp.optString("user_state")));
					bloodSugarInfo.setRangeDesc(temp.optString("range_desc"));
					bloodSugarInfo.setShortDesc(temp.optString("short_desc"));
					// is_medication defaults to 0, the same fallback parseBloodPressures uses.
					bloodSugarInfo.setIsMedication(temp.optInt("is_medication", 0));
					bloodSugarInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					bloodSugarInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					bloodSugarInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					bloodSugarInfos.add(bloodSugarInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			bloodSugarInfos.clear();
		}
		return bloodSugarInfos;
	}

	/**
	 * Step records get defaults where the other parsers require values: an absent color_value
	 * becomes 6 and an absent color_value_per becomes 0, so among the numeric fields only step_num
	 * must be present.
	 */
	private ArrayList<StepCountInfo> parseStepCounts(int userId, JSONObject jObject) {

		ArrayList<StepCountInfo> stepCountInfos = new ArrayList<StepCountInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					// Allocated only for object entries, unlike the other parsers, which allocate
					// before the null check; the result is the same.
					StepCountInfo stepCountInfo = new StepCountInfo();
					stepCountInfo.setUserId(userId);
					stepCountInfo.setShortDesc(temp.optString("short_desc", ""));
					stepCountInfo.setStepValue(Integer.valueOf(temp.optString("step_num")));
					stepCountInfo.setRangeDesc(temp.optString("range_desc"));
					stepCountInfo.setColorValue(Integer.valueOf(temp.optString("color_value", "6")));
					stepCountInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per", "0")));
					stepCountInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					stepCountInfo.setStartDt(DateUtils.formatedateToLong(temp.optString("begin_dt", "")));
					stepCountInfo.setUploadDt(DateUtils.formatedateToLong(temp.optString("upload_dt", "")));
					stepCountInfo.setEndDt(DateUtils.formatedateToLong(temp.optString("end_dt", "")));
					stepCountInfos.add(stepCountInfo);
				}
			}

			// Reached only when the loop finishes without an exception, so a number failure
			// returns an empty, unsorted list.
			HealthDataPauseUtil.sortByUploadDt(stepCountInfos);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			stepCountInfos.clear();
		}
		return stepCountInfos;
	}

	/**
	 * sleep_time uses optDouble, which in org.json yields NaN when the key is absent, so a missing
	 * value becomes Float.NaN instead of clearing the list; deep_sleep_time and color_value_per
	 * must be numeric strings.
	 */
	private ArrayList<SleepInfo> parseSleeps(int userId, JSONObject jObject) {
		ArrayList<SleepInfo> sleepInfos = new ArrayList<SleepInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					SleepInfo sleepInfo = new SleepInfo();
					sleepInfo.setUserId(userId);
					sleepInfo.setShortDesc(temp.optString("short_desc"));
					sleepInfo.setSleepTime((float) temp.optDouble("sleep_time"));
					sleepInfo.setDeepSleepTime(Float.parseFloat(temp.optString("deep_sleep_time")));
					sleepInfo.setColorValuePer(Float.parseFloat(temp.optString("color_value_per")));
					// color_value is read with optInt, giving 0 when absent.
					sleepInfo.setColorValue(temp.optInt("color_value"));
					sleepInfo.setRangeDesc(temp.optString("range_desc"));
					sleepInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					sleepInfos.add(sleepInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			sleepInfos.clear();
		}
		return sleepInfos;
	}

	/**
	 * height and color_value come from optInt and default to 0, so among the fields read here only
	 * color_value_per goes through Float.valueOf.
	 */
	private ArrayList<HeightInfo> parseHeights(int userId, JSONObject jObject) {
		ArrayList<HeightInfo> heightInfos = new ArrayList<HeightInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				HeightInfo heightInfo = new HeightInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					heightInfo.setUserId(userId);
					heightInfo.setHeight(temp.optInt("height", 0));
					heightInfo.setColorValue(temp.optInt("color_value"));
					heightInfo.setRangeDesc(temp.optString("range_desc"));
					heightInfo.setShortDesc(temp.optString("short_desc"));
					heightInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					heightInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					heightInfos.add(heightInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			heightInfos.clear();
		}
		return heightInfos;
	}

	/**
	 * weight defaults to 0 through optDouble; bone_mass, water_rate, visceral_rate and fat_rate
	 * are kept as raw strings without numeric checks.
	 */
	private ArrayList<WeightInfo> parseWeights(int userId, JSONObject jObject) {
		ArrayList<WeightInfo> weightInfos = new ArrayList<WeightInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				WeightInfo weightInfo = new WeightInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					weightInfo.setUserId(userId);
					weightInfo.setWeight((float) temp.optDouble("weight", 0));
					weightInfo.setBoneMass(temp.optString("bone_mass"));
					weightInfo.setWaterRate(temp.optString("water_rate"));
					// The JSON key is visceral_rate but it is stored through setVisceralFat.
					weightInfo.setVisceralFat(temp.optString("visceral_rate"));
					weightInfo.setFatRate(temp.optString("fat_rate"));
					weightInfo.setRangeDesc(temp.optString("range_desc"));
					weightInfo.setShortDesc(temp.optString("short_desc"));
					weightInfo.setColorValue(temp.optInt("color_value"));
					weightInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					weightInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					weightInfos.add(weightInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			weightInfos.clear();
		}
		return weightInfos;
	}

	/**
	 * visceral_rate is parsed as a float and rounded half up to an int, so "8.5" gives 9 and "8.4"
	 * gives 8.
	 */
	private ArrayList<VisceralFatInfo> parseVisceralFats(int userId, JSONObject jObject) {
		ArrayList<VisceralFatInfo> visceralFatInfos = new ArrayList<VisceralFatInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				VisceralFatInfo visceralFatInfo = new VisceralFatInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					visceralFatInfo.setUserId(userId);
					visceralFatInfo.setVisceralFatRate(Math.round((Float.parseFloat(temp.optString("visceral_rate")))));
					visceralFatInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					visceralFatInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					visceralFatInfo.setRangeDesc(temp.optString("range_desc"));
					visceralFatInfo.setShortDesc(temp.optString("short_desc"));
					visceralFatInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					visceralFatInfos.add(visceralFatInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			visceralFatInfos.clear();
		}
		return visceralFatInfos;
	}

	/**
	 * bmi keeps its decimals, so "22.7" stays 22.7f, while color_value must be an integer string.
	 */
	private ArrayList<BMIInfo> parseBmis(int userId, JSONObject jObject) {
		ArrayList<BMIInfo> bmiInfos = new ArrayList<BMIInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				BMIInfo bmiInfo = new BMIInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					bmiInfo.setUserId(userId);
					bmiInfo.setBmiValue(Float.parseFloat(temp.optString("bmi")));
					bmiInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					bmiInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					bmiInfo.setRangeDesc(temp.optString("range_desc"));
					bmiInfo.setShortDesc(temp.optString("short_desc"));
					bmiInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					bmiInfos.add(bmiInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			bmiInfos.clear();
		}
		return bmiInfos;
	}

	/**
	 * bmr is rounded to the nearest whole number, so "1402.6" gives 1403.
	 */
	private ArrayList<BMRInfo> parseBmrs(int userId, JSONObject jObject) {
		ArrayList<BMRInfo> bmrInfos = new ArrayList<BMRInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				BMRInfo bmrInfo = new BMRInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					bmrInfo.setUserId(userId);
					bmrInfo.setBmr(Math.round(Float.parseFloat(temp.optString("bmr"))));
					bmrInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					bmrInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					bmrInfo.setRangeDesc(temp.optString("range_desc"));
					bmrInfo.setShortDesc(temp.optString("short_desc"));
					bmrInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					bmrInfos.add(bmrInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			bmrInfos.clear();
		}
		return bmrInfos;
	}

	/**
	 * water_rate is multiplied by 100 and rounded, so "0.553" becomes 55.3 and is stored as 55.
	 */
	private ArrayList<WaterInfo> parseWaterRates(int userId, JSONObject jObject) {
		ArrayList<WaterInfo> waterInfos = new ArrayList<WaterInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				WaterInfo waterInfo = new WaterInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					waterInfo.setUserId(userId);
					waterInfo.setWaterRate(Math.round(Float.parseFloat(temp.optString("water_rate")) * 100));
					waterInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					waterInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					waterInfo.setRangeDesc(temp.optString("range_desc"));
					waterInfo.setShortDesc(temp.optString("short_desc"));
					waterInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					waterInfos.add(waterInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			waterInfos.clear();
		}
		return waterInfos;
	}

	/**
	 * muscle_rate is scaled the same way, so "0.4251" becomes 42.51 and is stored as 43.
	 */
	private ArrayList<MuscleRateInfo> parseMuscleRates(int userId, JSONObject jObject) {
		ArrayList<MuscleRateInfo> muscleRateInfos = new ArrayList<MuscleRateInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				MuscleRateInfo muscleRateInfo = new MuscleRateInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					muscleRateInfo.setUserId(userId);
					muscleRateInfo.setMuscleRate(Math.round(Float.parseFloat(temp.optString("muscle_rate")) * 100));
					muscleRateInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					muscleRateInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					muscleRateInfo.setRangeDesc(temp.optString("range_desc"));
					muscleRateInfo.setShortDesc(temp.optString("short_desc"));
					muscleRateInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					muscleRateInfos.add(muscleRateInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			muscleRateInfos.clear();
		}
		return muscleRateInfos;
	}

	/**
	 * fat_rate is scaled the same way, so "0.236" becomes 23.6 and is stored as 24.
	 */
	private ArrayList<FatRateInfo> parseFatRates(int userId, JSONObject jObject) {
		ArrayList<FatRateInfo> fatRateInfos = new ArrayList<FatRateInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				FatRateInfo fatRateInfo = new FatRateInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					fatRateInfo.setUserId(userId);
					fatRateInfo.setFatRate(Math.round(Float.parseFloat(temp.optString("fat_rate")) * 100));
					fatRateInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					fatRateInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					fatRateInfo.setRangeDesc(temp.optString("range_desc"));
					fatRateInfo.setShortDesc(temp.optString("short_desc"));
					fatRateInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					fatRateInfos.add(fatRateInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			fatRateInfos.clear();
		}
		return fatRateInfos;
	}

	/**
	 * bone_value defaults to 0 through optDouble and is narrowed to float; color_value and
	 * color_value_per still have to parse.
	 */
	private ArrayList<BoneInfo> parseBones(int userId, JSONObject jObject) {
		ArrayList<BoneInfo> boneInfos = new ArrayList<BoneInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				BoneInfo boneInfo = new BoneInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					boneInfo.setUserId(userId);
					boneInfo.setBoneValue((float) temp.optDouble("bone_value", 0));
					boneInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					boneInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					boneInfo.setRangeDesc(temp.optString("range_desc"));
					boneInfo.setShortDesc(temp.optString("short_desc"));
					boneInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					boneInfos.add(boneInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			boneInfos.clear();
		}
		return boneInfos;
	}

	/**
	 * protein_value defaults to 0 like bone_value; a bad color_value or color_value_per still
	 * empties the list.
	 */
	private ArrayList<ProteinInfo> parseProteins(int userId, JSONObject jObject) {
		ArrayList<ProteinInfo> proteinInfos = new ArrayList<ProteinInfo>();
		try {
			JSONArray infoLst = jObject.getJSONArray("list");
			for (int i = 0; i < infoLst.length(); i++) {
				ProteinInfo proteinInfo = new ProteinInfo();
				JSONObject temp = infoLst.optJSONObject(i);
				if (temp != null) {
					proteinInfo.setUserId(userId);
					proteinInfo.setProteinValue((float) temp.optDouble("protein_value", 0));
					proteinInfo.setColorValue(Integer.valueOf(temp.optString("color_value")));
					proteinInfo.setInsertDt(DateUtils.formatedateToLong(temp.optString("insert_dt")));
					proteinInfo.setRangeDesc(temp.optString("range_desc"));
					proteinInfo.setShortDesc(temp.optString("short_desc"));
					proteinInfo.setColorValuePer(Float.valueOf(temp.optString("color_value_per")));
					proteinInfos.add(proteinInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			proteinInfos.clear();
		}
		return proteinInfos;
	}

	/**
	 * Asks the remote service to delete one record identified by type and measure time. logTime is
	 * not sent; it is only handed to DelRecordCallback together with userId.
	 */
	public void delMeasureRecord(int measureType, long measureTime, long logTime, IOnDelRecordCallback callback) {

		// Keyed by type and time, not by patient; for example, type 12 at time 98765 gives
		// "12_98765", and a second delete with that key only replaces the listener.
		String key = measureType + "_" + measureTime;

		if (delRecordCallbacks.containsKey(key)) {
			delRecordCallbacks.put(key, callback);
		} else {
			delRecordCallbacks.put(key, callback);

			int userId = PesLoginManager.getInstance().getUid();

			byte gender = 0;
			BusinessCard card = UserPropertyManger.getInstance().getBusinessCardFromLocal(userId);
			if (card != null) {
				gender = card.getGender() < 0 ? 0 : card.getGender();
			}

			// Uses actTypeDelete with "0" as the card id, and puts the measure time as a standard
			// date string in the slot the fetch path fills with "".
			HWPMeasureRecordManager.getOrDelMeasureRecords(key, measureType, actTypeDelete, "0",
					DateUtils.millisecondToStandardDate(measureTime), gender,
					new DelRecordCallback(this, userId, logTime));
		}
	}

	/**
	 * Removes one record from the local table for its type. Most types delete by userId and
	 * measureTime only; logTime is read only for step counts. Unlisted types, including 6 and 13,
	 * do nothing.
	 */
	final void deleteRecordFromDb(int userId, int measureType, long measureTime, long logTime) {
		switch (measureType) {
		case 1:
			healthDbHelper.getDbBloodPressure().delBloodPressure(userId, measureTime);
			break;
		case 2:
			healthDbHelper.getDbHeight().delHeight(userId, measureTime);
			break;
		case 3:
			healthDbHelper.getDbWeight().delWeight(userId, measureTime);
			break;
		case 4:
			healthDbHelper.getDbHeartRate().delHeartRate(userId, measureTime);
			break;
		case 5:

			healthDbHelper.getDbBloodSugar().delBloodSugar(userId, measureTime);
			// Blood sugar also updates the new-data count and removes the matching post-failed row
			// of type 5; both calls run whatever the other returns, and a refresh follows if
			// either returns true.
			boolean isUpdateNotifacation = healthDbHelper.getDbNewData().updateNewDataCount(userId, measureTime);
			boolean isDelSuccess = healthDbHelper.getDbPostFailedMeasureResult()
					.delPostFailedMeasureResult(userId, 5, measureTime);
			if (isUpdateNotifacation || isDelSuccess) {
				// RefreshAfterDeleteTask is handed to HHandlerProxy.runOnUIThread rather than run
				// inline.
				HHandlerProxy.runOnUIThread(new RefreshAfterDeleteTask(this));
			}
			break;
		case 7:
			healthDbHelper.getDbBMR().delBMR(userId, measureTime);
			break;
		case 8:
			healthDbHelper.getDbWaterRate().delWaterRate(userId, measureTime);
			break;
		case 9:
			healthDbHelper.getDbVisceralFatRate().delVisceralFat(userId, measureTime);
			break;
		case 10:
			healthDbHelper.getDbBMI().delBMI(userId, measureTime);
			break;
		case 11:
			// Step counts also drop their sync entry, found by logTime converted to a date, before
			// the step row is deleted by measureTime.
			healthDbHelper.getDbStepSync().delStepSyncInfo(userId, DateUtils.millisecondToDate(logTime));
			healthDbHelper.getDbStepCount().delStepCount(userId, measureTime);
			break;
		case 12:
			healthDbHelper.getDbSleep().delSleep(userId, measureTime);
			// Sleep removes its sync entry too, but finds it by measureTime, not logTime.
			healthDbHelper.getDbSleepSync().delSleepSyncInfo(userId, measureTime);
			break;
		case 14:
			healthDbHelper.getDbMuscleRate().delMuscleRate(userId, measureTime);
			break;
		case 15:
			healthDbHelper.getDbFatRate().delFatRate(userId, measureTime);
			break;
		case 16:
			healthDbHelper.getDbBone().delBone(userId, measureTime);
			break;
		case 17:
			healthDbHelper.getDbProtein().delProtein(userId, measureTime);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a patient's records of one type between startTime and endTime; both times are sent
	 * as standard date strings.
	 */
	public void getHistoricalMeasureRecords(int patientId, long startTime, long endTime, int type,
			IOnGetHistoricalMeasureRecordCallback callback) {

		// For example, patient 7, times 100 and 200, and type 3 give "7_100_200_3"; only an exact
		// repeat of the query reuses the pending request.
		String key = patientId + "_" + startTime + "_" + endTime + "_" + type;

		if (historicalRecordCallbacks.containsKey(key)) {
			historicalRecordCallbacks.put(key, callback);
		} else {
			historicalRecordCallbacks.put(key, callback);
			String startDate = DateUtils.millisecondToStandardDate(startTime);
			String endDate = DateUtils.millisecondToStandardDate(endTime);
			byte gender = 0;
			// Gender is taken from the logged-in user's card, not from patientId's, and clamped at
			// 0 as in the other requests.
			int uid = PesLoginManager.getInstance().getUid();
			BusinessCard card = UserPropertyManger.getInstance().getBusinessCardFromLocal(uid);
			if (card != null) {
				gender = card.getGender() < 0 ? 0 : card.getGender();
			}
			HWPMeasureRecordManager.getHistoricalMeasureRecords(key, patientId, startDate, endDate, type, gender,
					new HistoricalRecordsCallback(this));
		}

	}

	/**
	 * Like the other local operations, builds a fresh task bound to this manager and starts it;
	 * results arrive only through callback.
	 */
	public void getPostFailedMeasureResult(int userId, IOnGetPostFailedMeasureCallback callback) {
		new FetchPostFailedTask(this, userId, callback).execute();
	}

	/**
	 * Takes no callback, so the caller cannot learn when or whether the record was marked.
	 */
	public void updateNewMeasureResultToFailed(int uid, long logDt) {
		new MarkRecordFailedTask(this, uid, logDt).execute();
	}

	/**
	 * 更新服药状态
	 */
	public void updateMedicationState(int uid, int measureType, long measureTime, int isMedication) {
		// Runs as a task with no callback; the record is picked out by uid, measureType and
		// measureTime.
		new UpdateMedicationStateTask(this, uid, measureType, measureTime, isMedication).execute();
	}

	/**
	 * 更新用户状态
	 */
	public void updateUserState(int uid, int measureType, long measureTime, int userState) {
		// Same shape as updateMedicationState, carrying userState instead of isMedication.
		new UpdateUserStateTask(this, uid, measureType, measureTime, userState).execute();
	}

	/**
	 * Receives local records for a type together with a state code.
	 */
	public interface IOnGetRecordFromDbCallback {
		public void onGetRecordFromDbStateChanged(int state, ArrayList<BaseMeasureResult> list);
	}

	/**
	 * Delivers one record with a state code; both getLastMeasureRecordFromDb and
	 * getYesterDaySleepData take this listener.
	 */
	public interface IOnGetLastRecordFromDbCallback {
		public void onGetLastRecordFromDbStateChanged(int state, BaseMeasureResult baseMeasureResult);
	}

	/**
	 * Reports a network fetch with a state, a record count, a success flag, an error code and the
	 * parsed list.
	 */
	public interface IOnGetRecordFromNetCallback {
		public void onGetRecordFromNetStateChanged(int state, int records, boolean isSuccess, String errorCode,
				ArrayList<BaseMeasureResult> resultLst);
	}

	/**
	 * Reports a delete with the measureType and measureTime that made up its key in
	 * delRecordCallbacks.
	 */
	public interface IOnDelRecordCallback {
		public void onDelRecordStateChanged(int state, int measureType, long measureTime);
	}

	/**
	 * Reports a history query with the type and time range that were asked for, plus the record
	 * count and the list.
	 */
	public interface IOnGetHistoricalMeasureRecordCallback {
		public void onGetHistoricalMeasureRecordStateChanged(int state, int type, long startTime, long endTime,
				int recordNum, ArrayList<BaseMeasureResult> logLists);
	}

	/**
	 * 测量失败数据监听
	 */
	public interface IOnGetPostFailedMeasureCallback {
		/**
		 * Receives MeasureResultBase records, a separate type from the BaseMeasureResult used by
		 * the other callbacks.
		 */
		public void onGetPostFailedMeasureStateChanged(ArrayList<MeasureResultBase> list);
	}

}
