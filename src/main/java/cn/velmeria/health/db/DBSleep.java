/*
 * Stores and reads per-user daily sleep summaries in the t_user_sleep SQLite table, using a
 * database handle the caller passes in. Each public data method takes this instance's
 * single-permit semaphore before touching the database and releases it in a finally block. Calls
 * on one DBSleep object therefore run one at a time, but separate instances do not block each
 * other. Errors are caught and printed, not thrown: readers return what they built so far (an
 * empty list or null), and writers may stop partway.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * 处理t_user_sleep表操作的类
 */
public class DBSleep {
	/**
	 * Column names used by every statement in this class, so the schema built in createSleepTable
	 * and the reads and writes stay in step.
	 */
	private static final String tableName = "t_user_sleep";
	private static final String seqId = "seqid";// pk
	private static final String userId = "user_id";// int
	private static final String sleepTime = "sleep_time";
	private static final String deepSleepTime = "deep_sleep_time";
	private static final String sleepBegin = "sleep_begin";// date
	private static final String sleepEnd = "sleep_end";// date
	private static final String colorValuePer = "color_value_per";// float
	private static final String colorValue = "color_value";// int
	private static final String rangeDesc = "range_desc";// String
	private static final String valueDesc = "value_desc";// String
	private static final String insertDt = "insert_dt";// date

	/**
	 * One permit makes this a mutual-exclusion lock scoped to this instance. It is not reentrant,
	 * so a locked method must never call another locked method of the same object.
	 */
	private Semaphore semaphore = new Semaphore(1);
	private SQLiteDatabase database;

	public DBSleep(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 创建t_user_sleep表
	 * 
	 * @param database
	 */
	public static void createSleepTable(SQLiteDatabase database) {
		// Maps each column name to its SQL type for DatabaseUtil.createTable. The seqid key is not
		// in this map; it is passed separately as its own column definition.
		ContentValues contents = new ContentValues();
		contents.put(userId, "integer");
		contents.put(sleepTime, "integer");
		contents.put(deepSleepTime, "integer");
		contents.put(sleepBegin, "integer");
		contents.put(sleepEnd, "integer");
		contents.put(colorValuePer, "text");
		contents.put(colorValue, "text");
		contents.put(rangeDesc, "text");
		contents.put(valueDesc, "text");
		contents.put(insertDt, "integer");
		DatabaseUtil.createTable(database, tableName, contents,
				"seqid integer primary key autoincrement");
	}

	/**
	 * 同步数据锁
	 * 
	 * @return
	 */
	private boolean acquireLock() {
		// Always returns with the permit held; an interrupt while waiting is restored once it is.
		boolean result = true;
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		// Always true, and no caller in this class reads it.
		return result;
	}

	/**
	 * 释放同步锁
	 */
	private void releaseLock() {
		// Must pair with exactly one earlier acquireLock on the same instance. An extra release
		// adds a permit and would let two callers in at once.
		semaphore.release();
	}

	/**
	 * 批量新增睡眠信息
	 * 
	 * @param sleepInfos
	 */
	public void addSleepToDB(ArrayList<SleepInfo> sleepInfos) {
		try {
			acquireLock();
			// Each item is a separate insert with no enclosing transaction. If an exception
			// interrupts the loop, rows already inserted stay and the remaining items are skipped.
			for (int i = 0; i < sleepInfos.size(); i++) {
				ContentValues cv = new ContentValues();
				SleepInfo info = sleepInfos.get(i);
				cv.put(userId, info.getUserId());
				cv.put(colorValuePer, info.getColorValuePer());
				cv.put(rangeDesc, info.getRangeDesc());
				cv.put(colorValue, info.getColorValue());
				cv.put(valueDesc, info.getShortDesc());
				cv.put(insertDt, info.getInsertDt());
				cv.put(deepSleepTime, info.getDeepSleepTime());
				cv.put(sleepTime, info.getSleepTime());
				database.insert(tableName, null, cv);
			}
		} catch (Exception e) {
			// The exception is only printed, so the caller gets no signal that some or all rows
			// were not written.
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	public ArrayList<SleepInfo> getAllRecords(int pid) {
		// This is the unsorted form. An empty column name with isDesc false gives an empty
		// order-by string, which SQLiteDatabase.query treats as no ORDER BY clause.
		return getAllRecords(pid, "", false);
	}

	public ArrayList<SleepInfo> getAllRecords(int pid,
			String columnName, boolean isDesc) {
		ArrayList<SleepInfo> infos = new ArrayList<SleepInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			// The user filter is appended to the table argument, so the built statement reads
			// SELECT * FROM t_user_sleep WHERE user_id = <pid> with no bound arguments. Because
			// pid is an int, only a plain number is concatenated.
			String customSql = tableName + "  WHERE  "
					+ userId + " = " + pid;
			// For example, getAllRecords(7, "insert_dt", true) sorts by "insert_dt DESC", newest
			// insert first.
			cursor = database.query(customSql, null, null, null, null, null,
					columnName + (isDesc ? " DESC" : ""));
			while (cursor.moveToNext()) {
				SleepInfo info = new SleepInfo();
				info.setUserId(cursor.getInt(cursor
						.getColumnIndex(DBSleep.userId)));
				info.setInsertDt(cursor.getLong(cursor
						.getColumnIndex(DBSleep.insertDt)));
				info.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(DBSleep.rangeDesc)));
				info.setColorValue(cursor.getInt(cursor
						.getColumnIndex(DBSleep.colorValue)));
				info.setShortDesc(cursor.getString(cursor
						.getColumnIndex(DBSleep.valueDesc)));
				info.setDeepSleepTime(cursor.getInt(cursor
						.getColumnIndex(DBSleep.deepSleepTime)));
				info.setSleepTime(cursor.getFloat(cursor
						.getColumnIndex(DBSleep.sleepTime)));
				info.setColorValuePer(cursor.getFloat(cursor
						.getColumnIndex(DBSleep.colorValuePer)));
				infos.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Empty, never null, when the user has no rows or the query failed.
		return infos;
	}

	/**
	 * 获取最后一条睡眠信息
	 * 
	 * @param userId
	 * @return
	 */
	public SleepInfo getLastSleepInfo(int userId) {
		SleepInfo sleepInfo = null;
		Cursor cursor = null;
		try {
			acquireLock();
			// Rows are read in ascending insert_dt, and the loop overwrites sleepInfo on every
			// row, so the result is the row with the largest insert_dt. For inserts stamped 100,
			// 300 and 200, the row stamped 300 is returned.
			String sql = "SELECT * FROM " + tableName + " WHERE "
					+ DBSleep.userId + " = ? ORDER BY " + DBSleep.insertDt
					+ " ASC";
			cursor = database.rawQuery(sql,
					new String[] { String.valueOf(userId) });
			while (cursor.moveToNext()) {
				sleepInfo = new SleepInfo();
				// Taken from the argument rather than the cursor; the WHERE filter guarantees the
				// two are equal.
				sleepInfo.setUserId(userId);
				sleepInfo.setSleepTime(cursor.getFloat(cursor
						.getColumnIndex(DBSleep.sleepTime)));
				sleepInfo.setSleepBegin(cursor.getLong(cursor
						.getColumnIndex(DBSleep.sleepBegin)));
				sleepInfo.setSleepEnd(cursor.getLong(cursor
						.getColumnIndex(DBSleep.sleepEnd)));
				sleepInfo.setColorValuePer(cursor.getFloat(cursor
						.getColumnIndex(DBSleep.colorValuePer)));
				sleepInfo.setColorValue(cursor.getInt(cursor
						.getColumnIndex(DBSleep.colorValue)));
				sleepInfo.setDeepSleepTime(cursor.getFloat(cursor
						.getColumnIndex(DBSleep.deepSleepTime)));
				sleepInfo.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(DBSleep.rangeDesc)));
				sleepInfo.setShortDesc(cursor.getString(cursor
						.getColumnIndex(DBSleep.valueDesc)));
				sleepInfo
						.setInsertDt(cursor.getLong(cursor
								.getColumnIndex(DBSleep.insertDt)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Null when the user has no rows or the query threw.
		return sleepInfo;
	}

	/**
	 * 获取某天的睡眠信息
	 * 
	 * @param userId
	 * @param insertDt
	 * @return
	 */
	public SleepInfo getSleepInfoByInsertDt(int userId, long insertDt) {
		SleepInfo sleepInfo = null;
		Cursor cursor = null;
		try {
			acquireLock();
			String sql = "SELECT * FROM " + tableName + " WHERE "
					+ DBSleep.userId + " = ? AND " + DBSleep.insertDt + " = ?";
			cursor = database.rawQuery(
					sql,
					new String[] { String.valueOf(userId),
							String.valueOf(insertDt) });
			while (cursor.moveToNext()) {
				sleepInfo = new SleepInfo();
				sleepInfo.setUserId(userId);
				sleepInfo.setSleepTime(cursor.getFloat(cursor
						.getColumnIndex(DBSleep.sleepTime)));
				sleepInfo.setSleepBegin(cursor.getLong(cursor
						.getColumnIndex(DBSleep.sleepBegin)));
				sleepInfo.setSleepEnd(cursor.getLong(cursor
						.getColumnIndex(DBSleep.sleepEnd)));
				sleepInfo.setColorValuePer(cursor.getFloat(cursor
						.getColumnIndex(DBSleep.colorValuePer)));
				sleepInfo.setColorValue(cursor.getInt(cursor
						.getColumnIndex(DBSleep.colorValue)));
				sleepInfo.setDeepSleepTime(cursor.getFloat(cursor
						.getColumnIndex(DBSleep.deepSleepTime)));
				sleepInfo.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(DBSleep.rangeDesc)));
				sleepInfo.setShortDesc(cursor.getString(cursor
						.getColumnIndex(DBSleep.valueDesc)));
				sleepInfo
						.setInsertDt(cursor.getLong(cursor
								.getColumnIndex(DBSleep.insertDt)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return sleepInfo;
	}

	/**
	 * 添加某天的睡眠信息
	 * 
	 * @param sleepInfo
	 */
	public void addSleepInfoToDb(SleepInfo sleepInfo) {
		Cursor cursor = null;
		try {
			acquireLock();

			// Loads every row of this user so that each stored insert_dt can be checked against
			// the new record's with DateUtils.isSameDay.
			String tableSql = "SELECT * FROM " + tableName + " WHERE "
					+ userId + " = ? ";
			cursor = database.rawQuery(tableSql,
					new String[] { String.valueOf(sleepInfo.getUserId()) });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					long insertDt = cursor.getLong(cursor
							.getColumnIndex(DBSleep.insertDt));
					boolean isSameDay = DateUtils.isSameDay(insertDt,
							sleepInfo.getInsertDt());
					int pid = sleepInfo.getUserId();
					if (isSameDay) {
						// Deletes by the exact stored timestamp read from the cursor, so every row
						// that isSameDay accepts is removed even when its time of day differs. If
						// isSameDay accepts a stored 08:00 stamp and a new 22:00 stamp, the 08:00
						// row goes.
						database.delete(tableName, "user_id =? AND insert_dt = ?",
								new String[] {pid+"", insertDt+""});
					}
				}
			}

			// The insert runs after the deletions within the same lock hold, so this record
			// replaces that day's earlier rows instead of adding a duplicate. When nothing
			// matched, this is a plain insert.
			ContentValues cv = new ContentValues();
			cv.put(userId, sleepInfo.getUserId());
			cv.put(DBSleep.sleepTime, sleepInfo.getSleepTime());
			cv.put(deepSleepTime, sleepInfo.getDeepSleepTime());
			cv.put(sleepBegin, sleepInfo.getSleepBegin());
			cv.put(sleepEnd, sleepInfo.getSleepEnd());
			cv.put(colorValuePer, sleepInfo.getColorValuePer());
			cv.put(colorValue, sleepInfo.getColorValue());
			cv.put(rangeDesc, sleepInfo.getRangeDesc());
			cv.put(valueDesc, sleepInfo.getShortDesc());
			cv.put(insertDt, sleepInfo.getInsertDt());
			database.insert(tableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 根据用户id删除所有睡眠信息
	 * 
	 * @param userId
	 */
	public void delSleep(int userId) {
		try {
			acquireLock();
			// Removes every row of the user, whatever its date.
			database.delete(tableName, DBSleep.userId + "=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 删除已上传过的睡眠数据
	 * 
	 * @param userId
	 */
	public void delUploadedSleep(int userId) {

		try {
			acquireLock();
			// Deletes only rows of this user whose color_value is greater than zero. Rows at zero,
			// or with no color_value, stay.
			database.delete(tableName, DBSleep.userId + "=" + userId
					+ " AND color_value > 0", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

	}

	/**
	 * 根据用户id和更新日期删除某一天的睡眠信息
	 * 
	 * @param userId
	 * @param insertDt
	 */
	public void delSleep(int userId, long insertDt) {
		try {
			acquireLock();
			// Requires an exact match on both the user and the insert timestamp, with both numbers
			// concatenated into the WHERE clause.
			database.delete(tableName, DBSleep.userId + "=" + userId + " AND "
					+ DBSleep.insertDt + "=" + insertDt, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
}
