/*
 * Turns raw Bluetooth payloads from a blood-pressure device, two kinds of scale and a bracelet
 * into result entities, and builds the hex command strings sent back to those devices. Scale
 * parsers read fixed hex character ranges, then fill in derived values (muscle, BMI, BMR, protein)
 * using the logged-in user's stored height, gender and age. Bracelet commands embed the current
 * time, and the sync command picks how many days back to request from stored step or sleep sync
 * state. Step and sleep replies are split into fixed-length time slots that start at a day
 * boundary. Every member is static, and no state is kept between calls.
 */
package cn.velmeria.health.manager.bluetooth;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.SleepSyncInfo;
import cn.velmeria.health.entity.StepSegmentData;
import cn.velmeria.health.entity.StepSyncInfo;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.StepCountUtils;
import cn.velmeria.health.util.log.Loger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureDataHanlder {
	
	private static final String logTag = MeasureDataHanlder.class.getSimpleName();
	/**
	 * Reads systolic, diastolic and heart rate from bytes 3, 4 and 5, masked with 0xff so readings
	 * above 127 stay positive (0x8C gives 140 instead of -116).
	 */
	public static BPMeasureResult hanlde39BPMResultData(byte[] data) {
		BPMeasureResult bpMeasureResult = new BPMeasureResult();
		bpMeasureResult.setSystolicPressure(0xff & data[3]);
		bpMeasureResult.setDiastolicPressure(0xff & data[4]);
		bpMeasureResult.setHeartRate(0xff & data[5]);
		return bpMeasureResult;
	}
	
	/**
	 * Below 32 characters only BMI, BMR and protein are set; the body-composition fields stay at
	 * their defaults.
	 */
	public static WeightMeasureResult hanldePicoocResultData(String value,
			float height) {
		WeightMeasureResult measureResult = new WeightMeasureResult();
		if (value.length() >= 32) {
			// Four hex characters are divided by 10 and then by 2, so "0578" (1400) gives 70.0.
			float weight = Integer.parseInt(value.substring(4, 8), 16) / 10f / 2;
			measureResult.setWeight(weight);
			measureResult.setFatRate(Integer.parseInt(
					value.substring(8, 12), 16) / 10);
			// Payloads of 33 to 49 characters take fat rate from characters 32 to 36 instead of 8
			// to 12.
			if(value.length()>32&&value.length()<50)
				measureResult.setFatRate(Integer.parseInt(
						value.substring(32, 36), 16) / 10);
			if(measureResult.getFatRate()>0){
				measureResult.setWaterRate(Integer.parseInt(
						value.substring(12, 16), 16) / 10);
				measureResult.setBoneMass(Integer.parseInt(
						value.substring(20, 24), 16) / 10f / 2);
				// Muscle rate is what is left after fat mass and bone mass, as a share of weight:
				// weight 70, fat 25, bone 4.0 gives (70 - 17.5 - 4) / 70 * 100 = 69.28, cast to
				// 69.
				measureResult.setMuscleRate((int) ((weight-measureResult.getFatRate()*weight/100-measureResult.getBoneMass())/weight*100));
				measureResult.setBmr((weight-measureResult.getFatRate()*weight/100)*21.6f+370);
				measureResult.setVisceralFat(Integer.parseInt(value.substring(28, 30), 16));
			}
		}
		measureResult.setBoneMass((float)HealthDataPauseUtil.retainRadixPoint(1, measureResult.getBoneMass()));
		measureResult.setWaterRate(measureResult.getWaterRate());
		measureResult.setFatRate(measureResult.getFatRate());
		measureResult.setMuscleRate(measureResult.getMuscleRate());
		// Height is in centimetres, so it is scaled to metres squared: 70 kg at 170 cm gives 70 /
		// 2.89 = 24.22 before retainRadixPoint(1, ...).
		measureResult.setBmi((float)HealthDataPauseUtil.retainRadixPoint(1, measureResult.getWeight()/(height*height*0.01f*0.01f)));
		
		BusinessCard businessCard = UserPropertyManger.getInstance().getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());
		// With no business card or a negative gender, gender 0 is used, and age stays 20 unless a
		// card exists.
		byte gender = businessCard == null || businessCard.getGender() < 0 ? 0 : businessCard.getGender();
		int age = 20;
		if(businessCard != null){
			age = DateUtils.getAge(HApplication.getInstance(), ""+businessCard.getBirthday());
		}
		// This replaces the BMR set from fat mass above. Gender 0 takes the first coefficient set:
		// 70 kg, 170 cm, age 20 gives 66 + 959 + 850 - 136 = 1739.
		float bmr = gender == 0 ? (float)(66+13.7*measureResult.getWeight()+5*height-6.8*age) : (float)(655+9.6*measureResult.getWeight()+1.8*height-4.7*age);
		measureResult.setBmr(HealthDataPauseUtil.formatDoubleToInteger(bmr));
		// Protein is the absolute gap between muscle rate and water rate divided by 100, so muscle
		// 69 and water 55 give 0.14.
		measureResult.setProtein((float)HealthDataPauseUtil.retainRadixPoint(2, Math.abs(measureResult.getMuscleRate()*1000f-measureResult.getWaterRate()*1000f)/1000f/100));
		measureResult.setDeviceType(0);
		return measureResult;
	}

	/**
	 * Builds "FE03", then a gender digit pair, "00", height, age, "01" and an XOR check byte, all
	 * as two-digit hex.
	 */
	public static String get39ScaleSendData() {
		int uid = PesLoginManager.getInstance().getUid();
		BusinessCard card = UserPropertyManger.getInstance()
				.getBusinessCardFromLocal(uid);
		StringBuffer sb = new StringBuffer();
		sb.append("FE").append("03");
		byte gender = card == null || card.getGender() < 0 ? 0 : card.getGender();
		// Gender 0 is written as "01" and any other gender as "00".
		sb.append("0").append(gender == 0 ? 1 : 0).append("00");// 性别|单位|精度
		int height = 165;
		// The stored height is looked up only for uids other than 0 and 120; otherwise 165 (hex
		// "a5") is sent.
		if(uid != 0 && uid != 120){
			HeightInfo heightInfo = DBManager.getInstance().getHealthDBHelper().getDbHeight().getLastHeightInfo(uid);
			if(heightInfo != null){
				height = heightInfo.getHeight();
			}
		}
		String heightHex = Integer.toHexString(height);
		sb.append(heightHex.length() == 1 ? "0" + heightHex : heightHex);
		int age = 26;
		if(card != null){
			age = DateUtils.getAge(HApplication.getInstance(), ""+card.getBirthday());
			// When a card exists, age is raised to at least 10; without a card 26 (hex "1a") is
			// sent.
			age = age < 10 ? 10 : age;
		}
		String ageHex = Integer.toHexString(age);
		sb.append(ageHex.length() == 1 ? "0" + ageHex : ageHex);
		sb.append("01");
		// The check covers every byte after the leading "FE". With the defaults and gender 0 the
		// bytes are 03 01 00 a5 1a 01, giving XOR bc.
		String checkedHex = sb.substring(2, sb.length()).toString();
		byte[] checkedBytes = CommonUtils.hexStringToBytes(checkedHex);
		int xorCheck = checkedBytes[0];
		for (int i = 1; i < checkedBytes.length; i++) {
			// Masking the running value with 0xff before each XOR drops the sign bits that sign
			// extension of a byte above 0x7f adds. In the default example 0xa5 turns the value
			// negative for one step, and the mask brings it back to bd and then bc.
			xorCheck = (xorCheck & 0xff) ^ checkedBytes[i];
		}
		sb.append(xorCheck < 16 ? "0" : "").append(Integer.toHexString(xorCheck));
		return sb.toString();
	}

	/**
	 * Height falls back to 165 and age to 20 when nothing is stored, and gender to 0 as in the
	 * scale parser above.
	 */
	public static WeightMeasureResult handle39ScaleResultData(String value) {
		int uid = PesLoginManager.getInstance().getUid();
		HeightInfo heightInfo = DBManager.getInstance().getHealthDBHelper().getDbHeight().getLastHeightInfo(uid);
		float height = 165f;
		if(heightInfo != null){
			height = heightInfo.getHeight();
		}
		BusinessCard businessCard = UserPropertyManger.getInstance().getBusinessCardFromLocal(uid);
		byte gender = businessCard == null || businessCard.getGender() < 0 ? 0 : businessCard.getGender();
		int age = 20;
		if(businessCard != null){
			age = DateUtils.getAge(HApplication.getInstance(), ""+businessCard.getBirthday());
		}
		WeightMeasureResult measureData = new WeightMeasureResult();
		// Characters 8 to 12 hold weight in tenths, so "02BC" (700) gives 70.0. The double from
		// retainRadixPoint becomes a float by going through a string.
		measureData.setWeight(Float
				.parseFloat(""
						+ HealthDataPauseUtil
								.retainRadixPoint(
										1,
										Integer.parseInt(value.substring(8,
												12), 16) * 0.1f)));
		float weightVal = measureData.getWeight();
		// Fat rate is whole percent: integer division drops the tenths, so 253 becomes 25.
		measureData.setFatRate(Integer.parseInt(value
				.substring(12, 16), 16) / 10);
		// Bone mass is one byte in tenths, so "28" (40) gives 4.0.
		measureData
				.setBoneMass(Float
						.parseFloat(""
								+ HealthDataPauseUtil
										.retainRadixPoint(
												1,
												Integer.parseInt(
														value.substring(16, 18),
														16) * 0.1f)));
		// Muscle rate is only computed when both fat and bone are positive; otherwise it keeps its
		// default, which the protein step below then uses.
		if(measureData.getFatRate() > 0 && measureData.getBoneMass() > 0){
			measureData.setMuscleRate((int)HealthDataPauseUtil.retainRadixPoint(1, (weightVal-measureData.getFatRate()*weightVal/100-measureData.getBoneMass())/weightVal*100));
		}
		// Characters 18 to 22 are skipped; visceral fat is the raw byte at characters 22 to 24.
		measureData.setVisceralFat(Integer.parseInt(
				value.substring(22, 24), 16));
		measureData.setWaterRate(Integer.parseInt(
				value.substring(24, 28), 16) / 10);
		measureData.setBmi(Float.parseFloat(
				""
						+ HealthDataPauseUtil
								.retainRadixPoint(
										1,
										measureData.getWeight()
												/ (height * height * 0.01f * 0.01f))));
		float bmr = gender == 0 ? Float.parseFloat(""+(66+13.7*measureData.getWeight()+5*height-6.8*age)) : Float.parseFloat(""+(655+9.6*measureData.getWeight()+1.8*height-4.7*age));
		measureData.setBmr(HealthDataPauseUtil.formatDoubleToInteger(bmr));
		measureData.setProtein(Float.parseFloat(""+HealthDataPauseUtil.retainRadixPoint(2, Math.abs(measureData.getMuscleRate()*1000f-measureData.getWaterRate()*1000f)/1000f/100)));
		return measureData;

	}
	/**
	 * After "5A0100", the current time is written as six two-digit hex fields: year minus 2000,
	 * then month, day, hour, minute and second.
	 */
	public static String get39BraceletSyncDeviceNumberCmd() {
		StringBuffer sb = new StringBuffer();
		sb.append("5A0100");
		Calendar cal = Calendar.getInstance();
		String yearTemp = Integer.toHexString(cal.get(Calendar.YEAR) - 2000);
		sb.append(yearTemp.length() == 1 ? "0" + yearTemp : yearTemp);
		// Calendar months start at 0, so January becomes 1, written "01".
		String monthTemp = String.valueOf(Integer.toHexString(cal
				.get(Calendar.MONTH) + 1));
		sb.append(monthTemp.length() == 1 ? "0" + monthTemp : monthTemp);
		String dateTemp = String.valueOf(Integer.toHexString(cal
				.get(Calendar.DATE)));
		sb.append(dateTemp.length() == 1 ? "0" + dateTemp : dateTemp);
		String hours = String.valueOf(Integer.toHexString(cal
				.get(Calendar.HOUR_OF_DAY)));
		sb.append(hours.length() == 1 ? "0" + hours : hours);
		String minute = String
				.valueOf(Integer.toHexString(cal.get(Calendar.MINUTE)));
		sb.append(minute.length() == 1 ? "0" + minute : minute);
		String second = String.valueOf(Integer.toHexString(cal.get(Calendar.SECOND)));
		sb.append(second.length() == 1 ? "0" + second : second);
		// The fields after the time are fixed and do not depend on any input.
		sb.append("000A").append("01").append("01").append("78").append("0200");
		sb.append("00").append("00").append("00").append("00");
		return sb.toString();

	}

	/**
	 * Builds command + sync date + today's date + requestId + "000000" as hex and converts it to
	 * bytes. requestId is inserted unchanged, so it must already be hex.
	 */
	public static byte[] getSyncStepCmd(String command,String requestId) {
		int uid = PesLoginManager.getInstance().getUid();
		String syncYesterDay = DateUtils.millisecondToDate(DateUtils
				.getYesterdayTimesmorning());
		int dayNum = 0;
		// For "5A0300", one day back is requested unless yesterday's step sync record exists and
		// is marked complete.
		if(command.equals("5A0300")){
			StepSyncInfo stepSyncInfo = DBManager.getInstance()
					.getHealthDBHelper().getDbStepSync()
					.getStepSyncInfo(uid, syncYesterDay);
			dayNum = stepSyncInfo == null||stepSyncInfo.getIsSyncComplete() == 0 ? 1: 0;
		}else{
			long currentTimeMillis = System.currentTimeMillis();
			// Any other command asks for yesterday until noon today. After noon it asks for today
			// only when yesterday's noon sleep sync is complete.
			if(currentTimeMillis<= DateUtils.getTodayTime(12)){
				dayNum = 1;
			}else{
				dayNum = DBManager.getInstance().getHealthDBHelper().getDbSleepSync().isSleepSyncComplete(uid, DateUtils
						.getYesterdayTime(12)) ? 0 :1;
			}
		}
		Loger.log(logTag, logTag+"->getSyncStepCmd()->同步"+dayNum+"天前的数据！");
		StringBuffer sb = new StringBuffer();
		sb.append(command);
		Calendar cal = Calendar.getInstance();
		String syncDateStr = DateUtils.getFewDaysAgo(dayNum);
		// The date for dayNum is split on "-" into three numbers, and each is written as two hex
		// digits, so "05" becomes "05" and 12 becomes "0c".
		String[] dates = syncDateStr.split("-");
		String month = Integer.toHexString(Integer.valueOf(dates[0]));
		sb.append(month.length() == 1 ? "0" + month : month);
		month = Integer.toHexString(Integer.valueOf(dates[1]));
		sb.append(month.length() == 1 ? "0" + month : month);
		month = Integer.toHexString(Integer.valueOf(dates[2]));
		sb.append(month.length() == 1 ? "0" + month : month);
		// The variable named month is reused for every field: it is followed by the current year
		// minus 2000, month and day.
		month = String.valueOf(Integer.toHexString(cal.get(Calendar.YEAR) - 2000));
		sb.append(month.length() == 1 ? "0" + month : month);
		month = String.valueOf(Integer.toHexString(cal.get(Calendar.MONTH) + 1));
		sb.append(month.length() == 1 ? "0" + month : month);
		month = String.valueOf(Integer.toHexString(cal.get(Calendar.DATE)));
		sb.append(month.length() == 1 ? "0" + month : month).append(requestId).append("000000");
		Loger.log("MeasureDataHanlder", "MeasureDataHanlder->同步指令："+sb.toString());
		return CommonUtils.hexStringToBytes(sb.toString());
	}

	/**
	 * Each closed group becomes one 4-hour segment starting at syncStartTime. A group summing to
	 * zero adds no segment, but the start time still moves forward, so later segments keep their
	 * slots.
	 */
	public static ArrayList<StepSegmentData> getSegmentDataList(
			long syncStartTime, String value) {
		ArrayList<StepSegmentData> list = new ArrayList<StepSegmentData>();
		int stepNum = 0;
		long startTime = syncStartTime;
		// Every 4 hex characters hold one step count, and value must have a length that is a
		// multiple of 4. A group closes once the entry at i is added, so every group holds
		// 8 entries.
		for (int i = 0; i < value.length(); i += 4) {
			stepNum+=Integer.parseInt(value.substring(i, i+4),16);
			// The second test closes a short final group, so 40 entries give four full groups and
			// one group of 8 entries.
			if((i+4)%32==0||i == value.length()-4){
				if(stepNum != 0){
					StepSegmentData segmentData = new StepSegmentData();
					segmentData.setBeginDt(startTime);
					segmentData.setEndDt(startTime+4*60*60*1000);
					segmentData.setCalorie(StepCountUtils.getCalorie(stepNum));
					segmentData.setDistance(StepCountUtils.getDistance(stepNum));
					segmentData.setStepCount(stepNum);
					list.add(segmentData);
				}
				startTime += 4*60*60*1000;
				stepNum = 0;
			}
		}
		return list;
	}

	/**
	 * Turns each segment into an object with begin_dt, end_dt, distance, step_num and calorie. An
	 * empty list gives "[]", and a JSONException leaves the result as "".
	 */
	public static String getSegMentDataJson(ArrayList<StepSegmentData> stepSegmentDatas) {
		String json = "";
		try {
			JSONArray jsonArray = new JSONArray();
			for (StepSegmentData segmentData : stepSegmentDatas) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("begin_dt", DateUtils.millisecondToStandardDate(segmentData.getBeginDt()));
				jsonObject.put("end_dt", DateUtils.millisecondToStandardDate(segmentData.getEndDt()));
				jsonObject.put("distance", segmentData.getDistance());
				jsonObject.put("step_num", segmentData.getStepCount());
				jsonObject.put("calorie", segmentData.getCalorie());
				jsonArray.put(jsonObject);
			}
			json = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Each 8 hex characters form one 30-minute record. Characters 4 to 6 give sleep time and 6 to
	 * 8 the state; the first 4 are not read. The length must be a multiple of 8.
	 */
	public static ArrayList<SleepSyncInfo> getSleepSyncList(String value) {
		ArrayList<SleepSyncInfo> list = new ArrayList<SleepSyncInfo>();
		int uid = PesLoginManager.getInstance().getUid();
		long currentTimeMillis = System.currentTimeMillis();
		boolean isSyncTodyTime = currentTimeMillis >= DateUtils.getTodayTime(12);
		long startTime = DateUtils.getTimesmorning();
		// 384 characters is 48 records, which is 24 hours of half-hour slots. Anything longer is
		// taken to start at yesterday's getYesterdayTimesmorning() value instead of today's
		// getTimesmorning().
		if(value.length() > 384){
			startTime = DateUtils.getYesterdayTimesmorning();
		}
		for (int i = 0; i < value.length(); i+=8) {
			SleepSyncInfo sleepSyncInfo = new SleepSyncInfo();
			sleepSyncInfo.setUserId(uid);
			sleepSyncInfo.setStartDt(startTime);
			sleepSyncInfo.setEndDt(startTime + 30 * 60 * 1000);
			sleepSyncInfo.setSleepTime(Integer.parseInt(value.substring(i+4, i+6), 16));
			sleepSyncInfo.setSleepState(Integer.parseInt(value.substring(i+6, i+8), 16));
			// A record is marked complete only when it is already past noon today and the record
			// starts before noon. Before noon, every record gets 0.
			if(isSyncTodyTime&&sleepSyncInfo.getStartDt()<DateUtils.getTodayTime(12)){
				sleepSyncInfo.setIsComplete(1);
			}else{
				sleepSyncInfo.setIsComplete(0);
			}
			startTime += 30*60*1000;
			list.add(sleepSyncInfo);
			Loger.log(logTag,logTag+"->getSleepSyncList()->开始时间:"+DateUtils.millisecondToStandardDate(sleepSyncInfo.getStartDt())+", 结束时间:"+DateUtils.millisecondToStandardDate(sleepSyncInfo.getEndDt())+", 时长:"+sleepSyncInfo.getSleepTime());
		}
		return list;
	}
}
