/*
 * Keeps a user's blood pressure readings in one SQLite table and maps rows to and from
 * BloodPressureInfo objects. A static method creates the table. Instance methods add readings
 * singly or in bulk, delete them by user, by insert time or by color_value, update the medication
 * flag, and read all readings, the latest one or a single one. user_id together with insert_dt
 * serves as the key for single-row lookups, the medication update and the duplicate check on
 * insert. Each instance method holds the object's one-permit semaphore for its database work and
 * releases it in finally; exceptions are printed and swallowed.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * 血压信息表
 * 
 */
public class DBBloodPressure {
	/**
	 * Supplied by the caller and never closed here.
	 */
	private SQLiteDatabase database;
	public static final String TABLE_NAME = "t_user_blood_pressure";// 表名称

	private static final String COLUMN_NAME_SEQID = "seqid";
	private static final String COLUMN_NAME_USER_ID = "user_id";
	private static final String COLUMN_NAME_DIASTOLIC_VALUE = "diastolic_value";// 舒张压
	private static final String COLUMN_NAME_SYSTOLIC_VALUE = "systolic_value";// 收缩压
	private static final String COLUMN_NAME_COLOR_VALUE_PER = "color_value_per";
	private static final String COLUMN_NAME_VALUE_DESC = "value_desc";
	private static final String COLUMN_NAME_RANGE_DESC = "range_desc";
	private static final String COLUMN_NAME_COLOR_VALUE = "color_value";// 颜色值
	private static final String COLUMN_NAME_INSERT_DT = "insert_dt";// 插入时间
	public static final String COLUMN_NAME_IS_TAKE_MEDICINE = "is_take_medicine";// 是否用药
	/**
	 * Per-object lock; two DBBloodPressure objects over the same database do not block each other.
	 */
	private Semaphore semaphore = new Semaphore(1);

	// 数据库连接对象
	public DBBloodPressure(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 创建血压表
	 * 
	 */
	public static void createBloodPressureTable(SQLiteDatabase database) {
		// Column-to-type map, not row data; insert_dt is bigint and is read back with getLong.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_USER_ID, "integer");
		cv.put(COLUMN_NAME_SYSTOLIC_VALUE, "integer");
		cv.put(COLUMN_NAME_COLOR_VALUE_PER, "integer");
		cv.put(COLUMN_NAME_DIASTOLIC_VALUE, "integer");
		cv.put(COLUMN_NAME_RANGE_DESC, "text");
		cv.put(COLUMN_NAME_COLOR_VALUE, "text");
		cv.put(COLUMN_NAME_VALUE_DESC, "text");
		cv.put(COLUMN_NAME_INSERT_DT, "bigint");
		cv.put(COLUMN_NAME_IS_TAKE_MEDICINE, "integer");
		DatabaseUtil.createTable(database, TABLE_NAME, cv,
				COLUMN_NAME_SEQID + " integer primary key autoincrement");
	}

	// ********************************** 锁定 ********************************************

	// 信号量锁定
	private boolean acquireLock() {
		boolean locked = false;
		// An interrupt does not skip the wait: the permit is then taken uninterruptibly and the
		// interrupt status set again, so the finally blocks always release a permit they actually
		// hold.
		try {
			semaphore.acquire();
			locked = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			semaphore.acquireUninterruptibly();
			locked = true;
			Thread.currentThread().interrupt();
		}
		return locked;
	}

	// 信号量解锁
	private void releaseLock() {
		semaphore.release();
	}

	/**
	 * 批量添加血压信息记录
	 * 
	 * @param bloodPressureArr
	 *            血压信息数组
	 */
	public void addBloodPressuresToDB(
			ArrayList<BloodPressureInfo> bloodPressureArr) {
		try {
			acquireLock();
			// Rows go in one at a time without a transaction; if one throws, the loop stops and
			// earlier rows stay in the table. Unlike addBloodPressureToDB there is no duplicate
			// check, and a null list is caught as an exception.
			for (int i = 0; i < bloodPressureArr.size(); i++) {
				ContentValues cv = new ContentValues();
				BloodPressureInfo bloodPressureInfo = bloodPressureArr.get(i);
				cv.put(COLUMN_NAME_USER_ID, bloodPressureInfo.getUserId());
				cv.put(COLUMN_NAME_SYSTOLIC_VALUE,
						bloodPressureInfo.getSysValue());
				cv.put(COLUMN_NAME_COLOR_VALUE_PER,
						bloodPressureInfo.getColorValuePer());
				cv.put(COLUMN_NAME_DIASTOLIC_VALUE,
						bloodPressureInfo.getDiaValue());
				cv.put(COLUMN_NAME_RANGE_DESC, bloodPressureInfo.getRangeDesc());
				cv.put(COLUMN_NAME_COLOR_VALUE,
						bloodPressureInfo.getColorValue());
				cv.put(COLUMN_NAME_VALUE_DESC, bloodPressureInfo.getShortDesc());
				cv.put(COLUMN_NAME_INSERT_DT, bloodPressureInfo.getInsertDt());
				cv.put(COLUMN_NAME_IS_TAKE_MEDICINE,
						bloodPressureInfo.getIsMedication());
				// The row id or -1 from insert is ignored, so a row that fails to insert does not
				// stop the loop.
				database.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 添加血压信息记录，同一用户同一插入时间的记录已存在时不添加
	 * 
	 * @param bpInfo
	 *            血压信息
	 */
	public void addBloodPressureToDB(BloodPressureInfo bpInfo) {
		Cursor cursor = null;
		try {
			acquireLock();
			// user_id plus insert_dt act as the key: with a row for user 7 at insert_dt 1000
			// already stored, another reading for user 7 at 1000 is dropped, while one at 1001 is
			// added.
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
					+ COLUMN_NAME_USER_ID + " = ? AND "
					+ COLUMN_NAME_INSERT_DT + " = ?";
			String[] selectionArgs = { String.valueOf(bpInfo.getUserId()),
					String.valueOf(bpInfo.getInsertDt()) };
			cursor = database.rawQuery(sql, selectionArgs);
			if (cursor.getCount() > 0) {
				// The early return still runs finally, which releases the permit and closes the
				// cursor.
				return;
			}
			ContentValues cv = new ContentValues();
			cv.put(DBBloodPressure.COLUMN_NAME_USER_ID, bpInfo.getUserId());
			cv.put(DBBloodPressure.COLUMN_NAME_INSERT_DT, bpInfo.getInsertDt());
			cv.put(DBBloodPressure.COLUMN_NAME_VALUE_DESC,
					bpInfo.getShortDesc());
			cv.put(DBBloodPressure.COLUMN_NAME_RANGE_DESC,
					bpInfo.getRangeDesc());
			cv.put(DBBloodPressure.COLUMN_NAME_COLOR_VALUE,
					bpInfo.getColorValue());
			cv.put(DBBloodPressure.COLUMN_NAME_SYSTOLIC_VALUE,
					bpInfo.getSysValue());
			cv.put(DBBloodPressure.COLUMN_NAME_DIASTOLIC_VALUE,
					bpInfo.getDiaValue());
			cv.put(DBBloodPressure.COLUMN_NAME_COLOR_VALUE_PER,
					bpInfo.getColorValuePer());
			cv.put(DBBloodPressure.COLUMN_NAME_IS_TAKE_MEDICINE,
					bpInfo.getIsMedication());
			database.insert(TABLE_NAME, null, cv);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
			// Closed after the permit is released; cursor is null when the query never ran.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 删除用户的全部血压信息记录
	 * 
	 * @param userId
	 *            用户id
	 */
	public void delBloodPressure(int userId) {
		try {
			acquireLock();
			// Removes every row of this user, whatever its other columns hold.
			database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + "=" + userId,
					null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 删除已上传的血压记录
	 * 
	 * @param userId
	 *            用户id
	 */
	public void delUploadedBloodPressure(int userId) {
		try {
			acquireLock();
			// Only rows whose color_value compares greater than 0 are removed; rows with 0 or NULL
			// there are kept.
			database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + "=" + userId
					+ " AND " + COLUMN_NAME_COLOR_VALUE + " > 0", null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 根据插入日期删除血压记录
	 */
	public void delBloodPressure(int userId, long insertDt) {
		try {
			acquireLock();
			// Deletes all rows of this user at exactly this insert_dt; a time that matches nothing
			// deletes nothing.
			database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + "=" + userId
					+ " AND " + COLUMN_NAME_INSERT_DT + '=' + insertDt, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * An empty orderBy with desc false leaves the row order up to SQLite.
	 */
	public ArrayList<BloodPressureInfo> getAllRecords(int userId) {
		return getAllRecords(userId, "", false);
	}

	/**
	 * 根据用户Id获取所有的血压信息记录
	 * 
	 * @param userId
	 *            用户Id
	 * @param orderBy
	 *            排序字段
	 * @param desc
	 *            是否降序排序
	 * @return 血压记录集合
	 */
	public ArrayList<BloodPressureInfo> getAllRecords(int userId,
			String orderBy, boolean desc) {
		ArrayList<BloodPressureInfo> bpArr = new ArrayList<BloodPressureInfo>();
		BloodPressureInfo bpRecord;
		Cursor cursor = null;
		try {
			acquireLock();
			// The WHERE clause rides inside the table argument because query places that text
			// right after FROM; the where parameter is left null.
			String table = TABLE_NAME + "  WHERE  " + COLUMN_NAME_USER_ID
					+ " = " + userId;
			// orderBy is spliced in unquoted and desc only appends " DESC", so desc has meaning
			// only with a nonempty orderBy; for example orderBy "insert_dt" with desc true gives
			// ORDER BY insert_dt DESC.
			cursor = database.query(table, null, null, null, null, null,
					orderBy + (desc ? " DESC" : ""));
			while (cursor.moveToNext()) {
				bpRecord = new BloodPressureInfo();
				bpRecord.setUserId(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
				bpRecord.setInsertDt(cursor.getLong(
						cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
				bpRecord.setRangeDesc(cursor.getString(
						cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
				bpRecord.setColorValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
				bpRecord.setSysValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_SYSTOLIC_VALUE)));
				bpRecord.setShortDesc(cursor.getString(
						cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
				bpRecord.setDiaValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_DIASTOLIC_VALUE)));
				bpRecord.setColorValuePer(cursor.getFloat(
						cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
				bpRecord.setIsMedication(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_IS_TAKE_MEDICINE)));
				bpArr.add(bpRecord);
			}
		} catch (Exception ex) {
			// Any exception ends the loop; the readings collected so far are returned, or an empty
			// list when the query itself fails.
			ex.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return bpArr;
	}

	/**
	 * 获取用户上次测量的血压信息
	 * 
	 * @param userId
	 *            用户ID
	 * @return 上次测量的血压对象
	 */
	public BloodPressureInfo getLatestBloodPressureInfo(int userId) {
		BloodPressureInfo bpRecord = null;
		Cursor cursor = null;
		// Sorted oldest first while the loop keeps overwriting bpRecord, so the last row read, the
		// one with the largest insert_dt, is returned. Rows stored at 100, 300 and 200 are read as
		// 100, 200, 300, and 300 wins; with no rows the result stays null.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_USER_ID + " = ? ORDER BY "
				+ COLUMN_NAME_INSERT_DT + " ASC";
		try {
			acquireLock();
			cursor = database.rawQuery(sql, new String[] { String
					.valueOf(userId) });
			while (cursor.moveToNext()) {
				bpRecord = new BloodPressureInfo();
				bpRecord.setUserId(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
				bpRecord.setInsertDt(cursor.getLong(
						cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
				bpRecord.setRangeDesc(cursor.getString(
						cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
				bpRecord.setColorValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
				bpRecord.setShortDesc(cursor.getString(
						cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
				bpRecord.setSysValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_SYSTOLIC_VALUE)));
				bpRecord.setDiaValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_DIASTOLIC_VALUE)));
				bpRecord.setColorValuePer(cursor.getFloat(
						cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
				bpRecord.setIsMedication(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_IS_TAKE_MEDICINE)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return bpRecord;
	}

	/**
	 * 根据测量时间获取血压信息
	 * 
	 * @param userId
	 *            用户ID
	 * @param insertDt
	 *            测量时间
	 * @return 血压对象信息
	 */
	public BloodPressureInfo getBPInfoByInsertDt(int userId, long insertDt) {
		BloodPressureInfo bpRecord = null;
		Cursor cursor = null;
		// addBloodPressureToDB skips duplicate keys, but the batch method does not, so several
		// rows can match; then the last one read is returned, and null when none match.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_USER_ID + " = ? AND " + COLUMN_NAME_INSERT_DT
				+ " = ?";
		try {
			acquireLock();
			cursor = database.rawQuery(sql, new String[] {
					String.valueOf(userId), String.valueOf(insertDt) });
			while (cursor.moveToNext()) {
				bpRecord = new BloodPressureInfo();
				bpRecord.setUserId(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
				bpRecord.setInsertDt(cursor.getLong(
						cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
				bpRecord.setRangeDesc(cursor.getString(
						cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
				bpRecord.setColorValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
				bpRecord.setShortDesc(cursor.getString(
						cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
				bpRecord.setSysValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_SYSTOLIC_VALUE)));
				bpRecord.setDiaValue(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_DIASTOLIC_VALUE)));
				bpRecord.setColorValuePer(cursor.getFloat(
						cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
				bpRecord.setIsMedication(cursor.getInt(
						cursor.getColumnIndex(COLUMN_NAME_IS_TAKE_MEDICINE)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return bpRecord;
	}

	/**
	 * 更新是否用药状态
	 * 
	 * @param userId
	 *            用户ID
	 * @param insertDt
	 *            测量时间
	 * @param isTakeMedicine
	 *            是否用药状态
	 */
	public void updateMedicationState(int userId, long insertDt,
			int isTakeMedicine) {
		try {
			acquireLock();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_IS_TAKE_MEDICINE, isTakeMedicine);
			// Every row matching the user and insert_dt gets the new flag; the updated-row count
			// is discarded, so a time that matches nothing passes silently.
			String selection = DBBloodPressure.COLUMN_NAME_USER_ID + " = ? AND "
					+ DBBloodPressure.COLUMN_NAME_INSERT_DT + " = ?";
			String[] selectionArgs = { String.valueOf(userId),
					String.valueOf(insertDt) };
			database.update(DBBloodPressure.TABLE_NAME, cv, selection,
					selectionArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
		}
	}

}
