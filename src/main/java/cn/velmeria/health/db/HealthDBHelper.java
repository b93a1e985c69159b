/*
 * Opens the app's single SQLite file, builds its schema at version 6 and hands out one
 * table-access object per table. SQLiteOpenHelper calls onCreate on a fresh install, which makes
 * every table in its newest form. On an older file it calls onUpgrade instead, which replays only
 * the migration steps that file lacks. openDatabase then gets the writable database and builds
 * each access object around it. The getters and device helpers read those objects, so they give
 * null or fail until openDatabase has succeeded. The objects are static, so every instance of this
 * helper shares the set that the latest openDatabase call built.
 */
package cn.velmeria.health.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.preference.HealthPreferences;

import java.util.ArrayList;

public class HealthDBHelper extends SQLiteOpenHelper {
	/**
	 * File name and schema version handed to SQLiteOpenHelper. Raising the version makes onUpgrade
	 * run on existing installs, so a new version needs a matching oldversion check there.
	 */
	private static String dbName = "helth.db";
	private static int dbVersion = 6;

	/**
	 * Handle obtained by openDatabase. getDbLatestMeasured also builds its object on this field as
	 * it stands.
	 */
	private SQLiteDatabase database;

	/**
	 * Static, so these outlive any one helper instance and are all replaced together by each
	 * successful openDatabase call. Each stays null until the first such call.
	 */
	private static DBMaster dbMaster;
	private static DBBusinessCard dbBusinessCard;
	private static DBUserPropertyModifyRecord dbUserPropertyModifyRecord;
	private static DBEquipment dbEquipment;
	private static DBBloodPressure dbBloodPressure;
	private static DBBloodSugar dbBloodSugar;
	private static DBStepCount dbStepCount;
	private static DBHeartRate dbHeartRate;
	private static DBSleep dbSleep;
	private static DBHeight dbHeight;
	private static DBWeight dbWeight;
	private static DBBMI dbBMI;
	private static DBBMR dbBMR;
	private static DBMuscleRate dbMuscleRate;
	private static DBFatRate dbFatRate;
	private static DBVisceralFatRate dbVisceralFatRate;
	private static DBWaterRate dbWaterRate;
	private static DBBone dbBone;
	private static DBProtein dbProtein;

	private static DBReportsCache dbReportsCache;
	private static DBHealthScore dbHealthScore;

	private static DBHotKeyConfig dbHotKeyConfig;
	private static DBSymptomConfig dbSymptomConfig;
	private static DBDiseaseConfig dbDiseaseConfig;
	private static DBUserExperienceReport dbUserExperienceReport;
	private static DBUserVIPInfo dbUserVIPInfo;
	private static DBQuestion dbQuestion;
	private static DBUserCollection dbUserCollection;
	private static DBCollectDoctor dbCollectDoctor;
	private static DBCollectDrug dbCollectDrug;
	private static DBPostFailedMeasureResult dbPostFailedMeasureResult;

	private static DBBindDevice dbBindDevice;
	private static DBNewData dbNewData;

	private static DBStepSync dbStepSync;
	private static DBSleepSync dbSleepSync;
	private static DBKnowledgeCollection dbKnowledgeCollection;
	private static DBLatestMeasured dbLatestMeasured;

	public HealthDBHelper(Context context) {
		// No cursor factory is given, so queries use the default cursors.
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBMaster.createMasterInfoTable(db);
		DBBusinessCard.createBusinessCardTable(db);
		DBUserPropertyModifyRecord.createModifyRecordTable(db);
		DBEquipment.createEquipmentTable(db);
		DBBloodPressure.createBloodPressureTable(db);
		DBHeartRate.createHeartRateTable(db);
		DBBloodSugar.createBloodsugarTable(db);
		DBStepCount.createStepCountTable(db);
		DBSleep.createSleepTable(db);
		DBHeight.createHeightTable(db);
		DBWeight.createWeightTable(db);
		DBBMI.createBMITable(db);
		DBBMR.createBMRTable(db);
		DBMuscleRate.createMuscleRateTable(db);
		DBFatRate.createFatRateTable(db);
		DBVisceralFatRate.createVisceralFatRateTable(db);
		DBWaterRate.createWaterRateTable(db);
		DBHealthScore.createHealthScoreTable(db);
		DBReportsCache.createReportsCacheTable(db);
		DBHotKeyConfig.createHotKeyConfigTable(db);
		DBSymptomConfig.createSymptomConfigTable(db);
		DBDiseaseConfig.createDiseaseConfigTable(db);
		DBUserExperienceReport.createUserExperienceReportTable(db);
		DBUserVIPInfo.createUserVIPTable(db);
		DBQuestion.createQuestionTable(db);
		DBUserCollection.createUserCollectTable(db);
		DBCollectDoctor.createDoctorTable(db);
		DBCollectDrug.createCollectDrugTable(db);
		DBBone.createBoneTable(db);
		DBProtein.createProteinTable(db);
		DBPostFailedMeasureResult.createPostFailedMeasureResultTable(db);
		DBBindDevice.createNewVersionsBindDeviceTable(db);
		DBNewData.createNewDataTable(db);
		DBStepSync.createNewVersionsStepSyncTable(db);
		DBSleepSync.createSleepSyncTable(db);
		DBKnowledgeCollection.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		if (oldversion < 2) {
			addConfigTables(db);
		}

		if (oldversion < 3) {
			addUserTables(db);
		}

		if (oldversion < 4) {
			upgradeDevicesAndSyncTables(db);
		}

		if (oldversion < 5) {
			upgradeStepAndSleepSync(db);
		}

		if (oldversion < 6) {
			addKnowledgeTable(db);
		}
	}

	/**
	 * getWritableDatabase is where onCreate or onUpgrade run, so migrations finish before any
	 * access object exists. On the false path nothing is assigned and the static objects keep
	 * whatever an earlier call set.
	 */
	public boolean openDatabase() {
		database = getWritableDatabase();
		if (database == null) {
			return false;
		} else {
			dbMaster = new DBMaster(database);
			dbBusinessCard = new DBBusinessCard(database);
			dbUserPropertyModifyRecord = new DBUserPropertyModifyRecord(
					database);
			dbEquipment = new DBEquipment(database);
			dbBloodPressure = new DBBloodPressure(database);
			dbBloodSugar = new DBBloodSugar(database);
			dbStepCount = new DBStepCount(database);
			dbHeartRate = new DBHeartRate(database);
			dbSleep = new DBSleep(database);
			dbHeight = new DBHeight(database);
			dbWeight = new DBWeight(database);
			dbBMI = new DBBMI(database);
			dbBMR = new DBBMR(database);
			dbMuscleRate = new DBMuscleRate(database);
			dbFatRate = new DBFatRate(database);
			dbVisceralFatRate = new DBVisceralFatRate(database);
			dbWaterRate = new DBWaterRate(database);
			dbHealthScore = new DBHealthScore(database);
			dbReportsCache = new DBReportsCache(database);
			dbHotKeyConfig = new DBHotKeyConfig(database);
			dbSymptomConfig = new DBSymptomConfig(database);
			dbDiseaseConfig = new DBDiseaseConfig(database);
			dbUserExperienceReport = new DBUserExperienceReport(database);
			dbUserVIPInfo = new DBUserVIPInfo(database);
			dbQuestion = new DBQuestion(database);
			dbUserCollection = new DBUserCollection(database);
			dbCollectDoctor = new DBCollectDoctor(database);
			dbCollectDrug = new DBCollectDrug(database);
			dbBone = new DBBone(database);
			dbProtein = new DBProtein(database);
			dbPostFailedMeasureResult = new DBPostFailedMeasureResult(database);
			dbBindDevice = new DBBindDevice(database);
			dbNewData = new DBNewData(database);
			dbStepSync = new DBStepSync(database);
			dbSleepSync = new DBSleepSync(database);
			dbKnowledgeCollection = new DBKnowledgeCollection(database);
			return true;
		}
	}

	/**
	 * Migration to version 2: only creates the three config tables.
	 */
	private void addConfigTables(SQLiteDatabase db) {
		DBHotKeyConfig.createHotKeyConfigTable(db);
		DBSymptomConfig.createSymptomConfigTable(db);
		DBDiseaseConfig.createDiseaseConfigTable(db);
	}

	/**
	 * Migration to version 3: creates the VIP, question, user-collection, doctor and drug tables.
	 */
	private void addUserTables(SQLiteDatabase db) {
		DBUserVIPInfo.createUserVIPTable(db);
		DBQuestion.createQuestionTable(db);
		DBUserCollection.createUserCollectTable(db);
		DBCollectDoctor.createDoctorTable(db);
		DBCollectDrug.createCollectDrugTable(db);
	}

	/**
	 * Migration to version 4. Besides creating new tables, it resets the stored device token and
	 * adds columns to existing tables, where existing rows take the column default. Last, it
	 * clears the equipment rows.
	 */
	private void upgradeDevicesAndSyncTables(SQLiteDatabase db) {
		// 修改设备绑定token为0重新获取
		HealthPreferences.setStringValue("device_token", "0");
		// 新增骨骼、蛋白表
		DBBone.createBoneTable(db);
		DBProtein.createProteinTable(db);
		DBPostFailedMeasureResult.createPostFailedMeasureResultTable(db);
		DBBindDevice.createBindDeviceTable(db);
		DBNewData.createNewDataTable(db);
		DBStepSync.createStepSyncTable(db);
		// 增加设备是否是正品字段
		db.execSQL("alter table t_user_devices add column device_isofficial integer default 0");
		// 增加购买设备的地址
		db.execSQL("alter table t_user_devices add column buy_request_url integer default ''");
		// 增加是否在用药期间字段
		db.execSQL("alter table t_user_blood_pressure add column is_take_medicine integer default 0");
		db.execSQL("alter table t_user_blood_sugar add column is_take_medicine integer default 0");

		DBEquipment.deleteEquipmentAll(db);
	}

	/**
	 * Migration to version 5: adds the sleep-sync table, empties step-sync info and stored step
	 * counts, and adds the mac, user_id and upload_dt columns.
	 */
	private void upgradeStepAndSleepSync(SQLiteDatabase db) {
		// 添加睡觉表
		DBSleepSync.createSleepSyncTable(db);
		// 清除旧的同步信息
		DBStepSync.delAllStepSyncInfo(db);
		// 增加了mac值所以要把绑定表字段更新
		db.execSQL("alter table t_user_devices_bind_info add column mac text default ''");
		// 添加用户id
		db.execSQL("alter table t_user_step_sync_info add column user_id integer default 0");
		// 更新步数同步上传字段
		db.execSQL("alter table t_user_step_count add column upload_dt text default '0'");
		// Every step-count row stored before version 5 is removed here, so none of them keeps the
		// default upload_dt of '0'.
		DBStepCount.deleteAllStepCount(db);
	}

	/**
	 * Migration to version 6: adds the knowledge-collection table.
	 */
	private void addKnowledgeTable(SQLiteDatabase db) {
		DBKnowledgeCollection.createTable(db);
	}

	public void closeDatabase() {
		if (database == null) {
			return;
		}

	}

	/**
	 * The getters below return the shared static objects as they are; each is null until
	 * openDatabase has succeeded.
	 */
	public DBMaster getDbMaster() {
		return dbMaster;
	}

	public DBBusinessCard getDbBusinessCard() {
		return dbBusinessCard;
	}

	public DBUserPropertyModifyRecord getDbUserPropertyModifyRecord() {
		return dbUserPropertyModifyRecord;
	}

	public DBEquipment getDbEquipment() {
		return dbEquipment;
	}

	public DBBloodPressure getDbBloodPressure() {
		return dbBloodPressure;
	}

	public DBStepCount getDbStepCount() {
		return dbStepCount;
	}

	public DBBloodSugar getDbBloodSugar() {
		return dbBloodSugar;
	}

	public DBHeartRate getDbHeartRate() {
		return dbHeartRate;
	}

	public DBSleep getDbSleep() {
		return dbSleep;
	}

	public DBHeight getDbHeight() {
		return dbHeight;
	}

	public DBWeight getDbWeight() {
		return dbWeight;
	}

	public DBBMI getDbBMI() {
		return dbBMI;
	}

	public DBBMR getDbBMR() {
		return dbBMR;
	}

	public DBMuscleRate getDbMuscleRate() {
		return dbMuscleRate;
	}

	public DBFatRate getDbFatRate() {
		return dbFatRate;
	}

	public DBVisceralFatRate getDbVisceralFatRate() {
		return dbVisceralFatRate;
	}

	public DBWaterRate getDbWaterRate() {
		return dbWaterRate;
	}

	public DBHealthScore getDbHealthScore() {
		return dbHealthScore;
	}

	public DBReportsCache getDbReportsCache() {
		return dbReportsCache;
	}

	public DBHotKeyConfig getDbHotKeyConfig() {
		return dbHotKeyConfig;
	}

	public DBSymptomConfig getDbSymptomConfig() {
		return dbSymptomConfig;
	}

	public DBDiseaseConfig getDbDiseaseConfig() {
		return dbDiseaseConfig;
	}

	/**
	 * Returns the same object as getDbUserExperienceReport further down.
	 */
	public DBUserExperienceReport getDBUserExperienceReport() {
		return dbUserExperienceReport;
	}

	public DBUserVIPInfo getDbUserVIPInfo() {
		return dbUserVIPInfo;
	}

	public DBQuestion getDbQuestion() {
		return dbQuestion;
	}

	public DBUserCollection getDbUserCollection() {
		return dbUserCollection;
	}

	public DBCollectDoctor getDbcCollectDoctor() {
		return dbCollectDoctor;
	}

	public DBCollectDrug getDbCollectDrug() {
		return dbCollectDrug;
	}

	public DBBone getDbBone() {
		return dbBone;
	}

	public DBProtein getDbProtein() {
		return dbProtein;
	}

	public DBPostFailedMeasureResult getDbPostFailedMeasureResult() {
		return dbPostFailedMeasureResult;
	}

	public DBBindDevice getDbBindDevice() {
		return dbBindDevice;
	}

	public DBNewData getDbNewData() {
		return dbNewData;
	}

	public DBStepSync getDbStepSync() {
		return dbStepSync;
	}

	public DBSleepSync getDbSleepSync() {
		return dbSleepSync;
	}

	public DBKnowledgeCollection getDbKnowledgeCollection() {
		return dbKnowledgeCollection;
	}

	/**
	 * The supported devices kept by DBEquipment (never null).
	 */
	public ArrayList<SupportDevice> getSupportDevices() {
		// Delegates to the equipment object, so openDatabase must have run first.
		return dbEquipment.loadEquipmentInfos();
	}

	public ArrayList<BindDeviceInfo> getBindDeviceInfos(int userId) {
		return dbBindDevice.getBindDeviceInfos(userId);
	}

	public BindDeviceInfo getBindDeviceInfo(int userId, int deviceId) {
		return dbBindDevice.getBindDeviceInfo(userId, deviceId);
	}

	/**
	 * Keeps the binding of the device to its user: an earlier row of the same user and device
	 * is replaced. True when the row was written.
	 */
	public boolean insertOrUpdateDeviceInfo(BindDeviceInfo deviceInfo) {
		dbBindDevice.delBindDevice(deviceInfo.getUserId(), deviceInfo.getDeviceId());
		return dbBindDevice.addBindDevice(deviceInfo) != -1;
	}

	/**
	 * Removes the signed-in user's binding of the device.
	 */
	public void deleteBindedDevice(int deviceId) {
		dbBindDevice.delBindDevice(PesLoginManager.getInstance().getUid(), deviceId);
	}

	/**
	 * Removes the user's weight records (those the GSM scale delivered among them).
	 */
	public void deleteGsmWeightHistory(int userId) {
		dbWeight.delWeightInfoByUserId(userId);
	}

	public DBUserExperienceReport getDbUserExperienceReport() {
		return dbUserExperienceReport;
	}

	/**
	 * The latest readings the brief report lists; its table is made on first use.
	 */
	public DBLatestMeasured getDbLatestMeasured() {
		// openDatabase does not build this object. It wraps the database field on first call, so
		// openDatabase must come first, and a later openDatabase call does not replace it.
		if (dbLatestMeasured == null) {
			dbLatestMeasured = new DBLatestMeasured(database);
		}
		return dbLatestMeasured;
	}
}
