/*
 * Keeps heart-rate readings in an SQLite table, many rows per user, each one told apart by user id
 * and insert time. Single inserts skip a reading whose user id and insert time already exist,
 * while batch inserts add every item without checking. Readers copy every column of a row into a
 * HeartRateInfo, and deletes remove rows by user, by user and insert time, or by user where the
 * color value is above zero. Each instance method wraps its database work in the object's
 * one-permit semaphore and prints and swallows exceptions, so failures show only as empty lists,
 * null results or missing rows.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBHeartRate {
	private static final String tableName = "t_user_heart_rate";
	private static final String seqIdColumn = "seqid";

	private static final String userIdColumn = "user_id";
	private static final String heartRateValueColumn = "heart_rate_value"; // 心率值
	private static final String rangeDescColumn = "range_desc";// 范围通俗描述
	private static final String colorValueColumn = "color_value";// Int 颜色值
	private static final String insertDtColumn = "insert_dt";
	private static final String valueDescColumn = "value_desc"; //心率描述
	private static final String colorValuePerColumn = "color_value_per"; // 颜色百分比

	private SQLiteDatabase database;
	/**
	 * One permit per DBHeartRate object; calls on this object are serialized, but other objects on
	 * the same database are not excluded.
	 */
	private Semaphore lock = new Semaphore(1);

	public DBHeartRate(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Column order in the table is set by DatabaseUtil from these name-to-type pairs, which is why
	 * reads look columns up by name.
	 */
	public static void createHeartRateTable(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put(userIdColumn, "integer");
		cv.put(insertDtColumn, "integer");
		cv.put(valueDescColumn, "text");
		cv.put(colorValueColumn, "text");
		cv.put(rangeDescColumn, "text");
		cv.put(colorValuePerColumn, "integer");
		cv.put(heartRateValueColumn, "integer");
		DatabaseUtil.createTable(db, tableName, cv, seqIdColumn
				+ " integer primary key autoincrement");
	}

	/**
	 * As in DBHealthScore, always returns true; an interrupt still ends with the permit held and
	 * the thread's interrupt flag restored.
	 */
	private boolean acquireLock() {
		try {
			lock.acquire();
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			lock.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		return true;
	}

	private void releaseLock() {
		lock.release();
	}
	
	/**
	 * 批量添加
	 * @param list
	 */
	public void addHeartRatesToDB(ArrayList<HeartRateInfo> list){
		try {
			acquireLock();
			// Rows are inserted one by one with no transaction and no duplicate check, so a
			// failure part-way leaves the earlier rows stored, and passing the same list again
			// adds copies; a null list throws inside the try and is only printed.
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				HeartRateInfo info = list.get(i);
				cv.put(userIdColumn, info.getUserId());
				cv.put(heartRateValueColumn, info.getHeartRateValue());
				cv.put(rangeDescColumn, info.getRangeDesc());
				cv.put(colorValueColumn, info.getColorValue());
				cv.put(valueDescColumn, info.getShortDesc());
				cv.put(insertDtColumn, info.getInsertDt());
				cv.put(colorValuePerColumn, info.getColorValuePer());
				database.insert(tableName, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			releaseLock();
		}
	}

	public void addHeartRateToDB(HeartRateInfo info) {
		// 检查是否已经存在该条目
		Cursor cursor = null;
		try {
			acquireLock();
			// The user id and insert time are bound as string arguments; any match means this
			// reading is already stored.
			cursor = database
					.rawQuery(
							"SELECT * FROM "+ tableName + " WHERE user_id = ? AND insert_dt = ?",
							new String[] { String.valueOf(info.getUserId()), String.valueOf(info.getInsertDt()) });
			if (cursor.getCount() > 0) {
				// Returning inside try still runs finally, which releases the permit and closes
				// the cursor.
				return;
			}

			ContentValues cv = new ContentValues();
			cv.put(userIdColumn, info.getUserId());
			cv.put(insertDtColumn, info.getInsertDt());
			cv.put(valueDescColumn, info.getShortDesc());
			cv.put(rangeDescColumn, info.getRangeDesc());
			cv.put(colorValueColumn, info.getColorValue());
			cv.put(colorValuePerColumn, info.getColorValuePer());
			cv.put(heartRateValueColumn, info.getHeartRateValue());
			database.insert(tableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

	}
	
	/**
	 * 根据用户id删除心率信息
	 * @param userId
	 */
	public void delHeartRateInfoByUserId(int userId) {
		try {
			acquireLock();
			// Removes every reading of the user, whatever its color value.
			database.delete(tableName, userIdColumn + "=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

	}
	
	/**
	 * 删除已上传的心率信息（颜色值大于0的记录）
	 * @param userId
	 */
	public void delUploadedHeartRate(int userId) {
		try {
			acquireLock();
			// Rows whose color value is zero or below are kept.
			database.delete(tableName, userIdColumn + "=" + userId +" AND "+ colorValueColumn + " > " + 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

	}

	/**
	 * 删除
	 * @param userId
	 * @param insertDt
	 */
	public void delHeartRate(int userId, long insertDt) {
		try {
			acquireLock();
			// Removes every row with this exact time, which can be several when batch inserts
			// stored copies, but at most one when only addHeartRateToDB was used.
			database.delete(tableName, userIdColumn + "=" + userId +" AND "+ insertDtColumn + "=" + insertDt, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 获取所有心率信息
	 * 
	 * @param userId
	 * @return
	 */
	public ArrayList<HeartRateInfo> getAllRecords(int userId) {
		// Passes an empty order column with false, so no column is named for ordering and the row
		// order is not set by this call.
		return getAllRecords(userId, "", false);
	}
	
	/**
	 * 获取所有心率信息
	 * @param userId
	 * @param orderColumn
	 * @param isAsc 为true时按降序排列
	 * @return
	 */
	public ArrayList<HeartRateInfo> getAllRecords(int userId,
			String orderColumn, boolean isAsc) {
		ArrayList<HeartRateInfo> arrayList = new ArrayList<HeartRateInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			// The order clause is built from orderColumn as given; for insert_dt with isAsc true
			// it is "insert_dt DESC", newest first, and with false it is "insert_dt", oldest
			// first.
			cursor = database.query(tableName, null, userIdColumn + "="
					+ userId, null, null, null, (orderColumn + (isAsc ? " DESC" : "")));
			while (cursor.moveToNext()) {
				HeartRateInfo info = new HeartRateInfo();
				info.setUserId(cursor.getInt(cursor
						.getColumnIndex(userIdColumn)));
				info.setInsertDt(cursor.getLong(cursor
						.getColumnIndex(insertDtColumn)));
				info.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(rangeDescColumn)));
				info.setColorValue(cursor.getInt(cursor
						.getColumnIndex(colorValueColumn)));
				info.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
				// The percentage is read back as a float even though it is stored through
				// ContentValues from the entity's getter.
				info.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
				info.setHeartRateValue(cursor.getInt(cursor.getColumnIndex(heartRateValueColumn)));
				arrayList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return arrayList;
	}

	/**
	 * 获取最后一次的心率数据
	 * @param userId
	 * @return
	 */
	public HeartRateInfo getLatestHeartRateInfo(int userId){
		HeartRateInfo result = null;
		Cursor cursor = null;
		try {
			acquireLock();
			// Rows are sorted by insert_dt ascending and the loop overwrites result for each one,
			// so the newest reading is returned and no rows give null; for times 100, 200 and 300
			// the object built from 300 is kept.
			cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? ORDER BY " + insertDtColumn + " ASC", new String[]{String.valueOf(userId)});
			while(cursor.moveToNext()){
				result = new HeartRateInfo();
				result.setUserId(cursor.getInt(cursor
						.getColumnIndex(userIdColumn)));
				result.setInsertDt(cursor.getLong(cursor
						.getColumnIndex(insertDtColumn)));
				result.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(rangeDescColumn)));
				result.setColorValue(cursor.getInt(cursor
						.getColumnIndex(colorValueColumn)));
				result.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
				result.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
				result.setHeartRateValue(cursor.getInt(cursor.getColumnIndex(heartRateValueColumn)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	
	/**
	 * 根据创建时间，获取心率信息
	 * @param userId
	 * @param insertDt
	 * @return
	 */
	public HeartRateInfo getHRInfoByInsertDt(int userId, long insertDt){
		HeartRateInfo result = null;
		Cursor cursor = null;
		try {
			acquireLock();
			// Normally at most one row matches thanks to the check in addHeartRateToDB; if batch
			// inserts stored several, the last one the cursor yields is returned.
			cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? AND " + insertDtColumn + " = ?", 
					new String[]{String.valueOf(userId), String.valueOf(insertDt)});
			while(cursor.moveToNext()){
				result = new HeartRateInfo();
				result.setUserId(cursor.getInt(cursor
						.getColumnIndex(userIdColumn)));
				result.setInsertDt(cursor.getLong(cursor
						.getColumnIndex(insertDtColumn)));
				result.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(rangeDescColumn)));
				result.setColorValue(cursor.getInt(cursor
						.getColumnIndex(colorValueColumn)));
				result.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
				result.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
				result.setHeartRateValue(cursor.getInt(cursor.getColumnIndex(heartRateValueColumn)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
}
