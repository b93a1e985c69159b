/*
 * Static entry points that load measurement records of one kind each, such as sleep, weight,
 * height, step count, blood sugar, heart rate, BMI, blood pressure, BMR, muscle, water, visceral
 * fat, fat rate, bone and protein, either from the local database or from the network. Each
 * database method starts a new task object that wraps the caller's callback. Each network method
 * forwards the same paging arguments to MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete,
 * wrapped in a callback class for its own kind. The class keeps no state of its own. Results reach
 * the caller through OnGetMeasureRODCallback, whose two methods separate network results, which
 * carry a result code, from database results, which carry an isNeedDownNet flag.
 */
package cn.velmeria.health.manager;

import cn.velmeria.hwp.manager.MeasurementRecordOrDeleteMgr;

import java.util.ArrayList;

public class MesurementRecordOrDeleteManager {
	/**
	 * 血压
	 */
	public static final int RECORDTYPE_BLOODPRESSURE = 1;
	/**
	 * 心率
	 */
	public static final int RECORDTYPE_HEARTRATE = 2;
	/**
	 * 血糖
	 */
	public static final int RECORDTYPE_BLOODSUGAR = 3;
	/**
	 * 步数
	 */
	public static final int RECORDTYPE_STEPCOUNT = 4;
	/**
	 * 睡眠
	 */
	public static final int RECORDTYPE_SLEEP = 5;
	/**
	 * 身高
	 */
	public static final int RECORDTYPE_HEIGHT = 6;
	/**
	 * 体温
	 */
	public static final int RECORDTYPE_TEMPERATURE = 7;	
	/**
	 * 体重
	 */
	public static final int RECORDTYPE_WEIGHT = 8;
	/**
	 * 内脏脂肪
	 */
	public static final int RECORDTYPE_VISCREAL_FAT = 9;
	/**
	 * BMI
	 */
	public static final int RECORDTYPE_BMI = 10;
	/**
	 * 基础代谢
	 */
	public static final int RECORDTYPE_BMR = 11;
	/**
	 * 水份率
	 */
	public static final int RECORDTYPE_WATER = 12;
	/**
	 * 肌肉率
	 */
	public static final int RECORDTYPE_MUSCLE_RATE = 13;
	
	/**
	 * Record type for the fat rate; with it the record type codes run from 1 to 14 with no gaps.
	 */
	public static final int RECORDTYPE_FAT_RATE = 14;
	/**
	 * 离线获取睡眠数据
	 */
	public static void getSleepFromDB(OnGetMeasureRODCallback callback){
		// A new task is built and started on every call, and the method returns before any data
		// arrives; results come back only through the callback.
		new SleepFromDbTask(callback).execute();
	}
	
	/**
	 * Network counterpart of getSleepFromDB; every network method in this class has this same
	 * parameter list.
	 */
	public static void getSleepFromNet(String uid,int offset, String directionFlag, String dateTime, int count, OnGetMeasureRODCallback callback){
		// The offset is sent as its decimal string, so 20 becomes "20". The record kind is not an
		// argument of the request; only the SleepFromNetCallback wrapper sets this call apart from
		// the other network methods.
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new SleepFromNetCallback(callback));
		
	}
	
	/**
	 * 离线获取体重数据
	 */
	public static void getWeightFromDB(OnGetMeasureRODCallback callback){
		new WeightFromDbTask(callback).execute();
	}
	/**
	 * 从网络获取体重数据
	 */
	public static void getWeightFromNet(String uid,int offset, String directionFlag, String dateTime, int count, OnGetMeasureRODCallback callback){
		// Same request as for sleep; only the WeightFromNetCallback wrapper differs.
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new WeightFromNetCallback(callback));
		
	}
	/**
	 * 离线获取身高数据
	 */
	public static void getHeightFromDB(OnGetMeasureRODCallback callback){
		new HeightFromDbTask(callback).execute();
	}
	
	/**
	 * Network counterpart of getHeightFromDB, with the same paging arguments as the other network
	 * methods.
	 */
	public static void getHeightFromNet(String uid,int offset, String directionFlag, String dateTime, int count, OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new HeightFromNetCallback(callback));
		
	}
	/**
	 * 离线获取步数数据
	 */
	public static void getStepcountFromDB(OnGetMeasureRODCallback callback){
		new StepcountFromDbTask(callback).execute();
	}
	
	/**
	 * Network counterpart of getStepcountFromDB; the offset goes out as a string, like in every
	 * other network method.
	 */
	public static void getStepcountFromNet(String uid,int offset, String directionFlag, String dateTime, int count, OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new StepcountFromNetCallback(callback));
		
	}
	/**
	 * 获取血糖离线数据
	 */
	public static void getBloodSugarFromDB(OnGetMeasureRODCallback callback){
		new BloodSugarFromDbTask(callback).execute();
	}
	
	public static void getBloodSugarFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		// The request differs from the other network calls only in the BloodSugarFromNetCallback
		// that receives the answer.
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new BloodSugarFromNetCallback(callback));
	}
	/**
	 * 获取心率离线数据
	 */
	public static void getHeartReteFromDB(OnGetMeasureRODCallback callback){
		new HeartRateFromDbTask(callback).execute();
	}
	
	public static void getHeartRateFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new HeartRateFromNetCallback(callback));
	}
	
	/**
	 * 获取Bmi离线数据
	 */
	public static void getBMIFromDB(OnGetMeasureRODCallback callback){
		new BmiFromDbTask(callback).execute();
	}
	
	public static void getBMIFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new BmiFromNetCallback(callback));
	}
	
	/**
	 * 获取血压离线数据
	 */
	public static void getBloodPressureFromDB(OnGetMeasureRODCallback callback){
		new BloodPressureFromDbTask(callback).execute();
	}
	
	public static void getBloodPressureFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		// The blood pressure answer is handled by BloodPressureFromNetCallback; the request
		// arguments are the same as for every other kind.
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new BloodPressureFromNetCallback(callback));
	}
	
	/**
	 * 获取bmr离线数据
	 */
	public static void getBMRFromDB(OnGetMeasureRODCallback callback){
		new BmrFromDbTask(callback).execute();
	}
	
	public static void getBMRFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new BmrFromNetCallback(callback));
	}
	
	/**
	 * 获取肌肉离线数据
	 */
	public static void getMuscleRateFromDB(OnGetMeasureRODCallback callback){
		new MuscleRateFromDbTask(callback).execute();
	}
	
	public static void getMuscleRateFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new MuscleRateFromNetCallback(callback));
	}
	
	/**
	 * 获取水份离线数据
	 */
	public static void getWaterRateFromDB(OnGetMeasureRODCallback callback){
		new WaterRateFromDbTask(callback).execute();
	}
	
	public static void getWaterRateFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new WaterRateFromNetCallback(callback));
	}
	
	/**
	 * 获取内脏脂肪离线数据
	 */
	public static void getVisceralFatFromDB(OnGetMeasureRODCallback callback){
		new VisceralFatFromDbTask(callback).execute();
	}
	
	public static void getVisceralFatFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new VisceralFatFromNetCallback(callback));
	}
	
	/**
	 * 获取脂肪率离线数据
	 */
	public static void getFatRateFromDB(OnGetMeasureRODCallback callback){
		new FatRateFromDbTask(callback).execute();
	}
	
	public static void getFatRateFromNet(String uid, int offset, String directionFlag, String dateTime, int count,OnGetMeasureRODCallback callback){
		MeasurementRecordOrDeleteMgr.getMeasurementRecordOrDelete(uid,offset+"", directionFlag, dateTime, count, new FatRateFromNetCallback(callback));
	}
	/**
	 * 获取骨骼离线数据
	 */
	public static void getBoneFromDB(OnGetMeasureRODCallback callback){
		// Bone and protein have database loaders only; this class declares no network method for
		// them.
		new BoneFromDbTask(callback).execute();
	}
	/**
	 * 获取蛋白质离线数据
	 */
	public static void getProteinFromDB(OnGetMeasureRODCallback callback){
		new ProteinFromDbTask(callback).execute();
	}
	
	/**
	 * 获取测量数据回调
	 */
	public interface OnGetMeasureRODCallback{
		/**
		 * 从网络获取数据时的回调
		 * @param code 结果码
		 * @param datas 数据
		 */
		public void onGetMeasureRODFromNet(int code, ArrayList<?> datas);
		/**
		 * 从数据库获取数据时的回调
		 * @param datas 数据
		 */
		public void onGetMeasureRODFromDB(ArrayList<?> datas, int isNeedDownNet);
	}
}
