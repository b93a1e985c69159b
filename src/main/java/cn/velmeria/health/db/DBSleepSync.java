/*
 * Keeps per-user sleep segments in the t_user_sleep_sync_info table; each segment has start and
 * end timestamps, minutes slept, a quality state and a completion flag. Each data method holds
 * this instance's single-permit semaphore during its database work and releases it in finally.
 * Failures are printed and yield false, an empty list or a partial write instead of an exception.
 * Writes replace a segment keyed by user and start time, while reads and the per-day delete select
 * segments lying wholly inside a start–end window.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.SleepSyncInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * 处理t_user_sleep_sync_info表操作的类
 */
public class DBSleepSync {
	/**
	 * Column names shared by the schema, inserts, queries and deletes so that all of them agree.
	 */
	private static final String tableName = "t_user_sleep_sync_info";
	private static final String seqId = "seqid";// pk
	private static final String userId = "user_id";// int
	private static final String partSleepStartDate = "part_sleep_start_date";// date
	private static final String partSleepEndDate = "part_sleep_end_date";// date
	private static final String partSleepMins = "part_sleep_mins";// int
	private static final String sleepQualityState = "sleep_quality_state";// int
	private static final String isSyncComplete = "is_sync_complete";// int

	/**
	 * One permit, held for each call. It is not reentrant, and separate DBSleepSync instances do
	 * not exclude each other.
	 */
	private Semaphore semaphore = new Semaphore(1);
	private SQLiteDatabase database;

	public DBSleepSync(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 创建t_user_sleep_sync_info表
	 * 
	 * @param database
	 */
	public static void createSleepSyncTable(SQLiteDatabase database) {
		ContentValues contents = new ContentValues();
		contents.put(userId, "integer");
		contents.put(partSleepStartDate, "text");
		contents.put(partSleepEndDate, "text");
		contents.put(partSleepMins, "integer");
		contents.put(sleepQualityState, "integer");
		contents.put(isSyncComplete, "integer");
		DatabaseUtil.createTable(database, tableName, contents,
				"seqid integer primary key autoincrement");
	}

	/**
	 * 同步数据锁
	 * 
	 * @return
	 */
	private boolean acquireLock() {
		boolean result = true;
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		return result;
	}

	/**
	 * 释放同步锁
	 */
	private void releaseLock() {
		semaphore.release();
	}

	/**
	 * 记录某天的睡眠历史
	 * 
	 * @param sleepSyncInfos
	 */
	public void addSleepSyncInfos(ArrayList<SleepSyncInfo> sleepSyncInfos) {
		try {
			acquireLock();
			// Deleting before each insert makes (user_id, part_sleep_start_date) act as a key:
			// re-sending a segment that starts at 1000 replaces the stored one instead of adding a
			// second. No transaction wraps the loop, so an exception leaves earlier items written.
			for (SleepSyncInfo info : sleepSyncInfos) {
				database.delete(
						tableName,
						userId + " = ? AND " + partSleepStartDate + " = ?",
						new String[] { String.valueOf(info.getUserId()),
								String.valueOf(info.getStartDt()) });
				ContentValues cv = new ContentValues();
				cv.put(userId, info.getUserId());
				cv.put(partSleepStartDate, info.getStartDt());
				cv.put(partSleepEndDate, info.getEndDt());
				cv.put(partSleepMins, info.getSleepTime());
				cv.put(sleepQualityState, info.getSleepState());
				cv.put(isSyncComplete, info.getIsComplete());
				database.insert(tableName, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 查询某天的睡眠历史是否已经同步完成
	 * 
	 * @param userId
	 * @param startDt
	 * @return
	 */
	public boolean isSleepSyncComplete(int userId, long startDt) {
		boolean isComplete = false;
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.query(tableName, null, DBSleepSync.userId + "=? AND "+ DBSleepSync.partSleepStartDate + "=?", new String[]{String.valueOf(userId), String.valueOf(startDt)}, null, null, null);
			while (cursor.moveToNext()) {
				// With several matching rows, the last one read decides. No matching row, or any
				// flag value other than 1, gives false.
				isComplete = cursor.getInt(cursor.getColumnIndex(DBSleepSync.isSyncComplete)) == 1 ? true
						: false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isComplete;
	}

	/**
	 * 查找时间范围内的睡眠细节同步信息
	 * 
	 * @param userId
	 * @param startDt
	 * @param endDt
	 * @return
	 */
	public ArrayList<SleepSyncInfo> getSleepSyncInfos(int userId, long startDt,
			long endDt) {
		ArrayList<SleepSyncInfo> infos = new ArrayList<SleepSyncInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			// Only segments lying entirely inside the window match. With a window of 1000–5000, a
			// segment 1200–4800 is returned, while 900–1200 and 4800–5100 are left out.
			cursor = database.query(
					tableName,
					null,
					DBSleepSync.userId + " = ? AND "
							+ DBSleepSync.partSleepStartDate + " >= ? AND "
							+ DBSleepSync.partSleepEndDate + " <= ?",
					new String[] { String.valueOf(userId),
							String.valueOf(startDt), String.valueOf(endDt) },
					null, null, null);
			while (cursor.moveToNext()) {
				SleepSyncInfo info = new SleepSyncInfo();
				// Taken from the argument, which equals the stored value because of the filter.
				info.setUserId(userId);
				info.setStartDt(cursor.getLong(cursor
						.getColumnIndex(DBSleepSync.partSleepStartDate)));
				info.setEndDt(cursor.getLong(cursor
						.getColumnIndex(DBSleepSync.partSleepEndDate)));
				info.setSleepTime(cursor.getInt(cursor
						.getColumnIndex(DBSleepSync.partSleepMins)));
				info.setSleepState(cursor.getInt(cursor
						.getColumnIndex(DBSleepSync.sleepQualityState)));
				info.setIsComplete(cursor.getInt(cursor
						.getColumnIndex(DBSleepSync.isSyncComplete)));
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
		// Empty, never null, when nothing matches or the query failed.
		return infos;
	}

	/**
	 * 删除某天睡眠细节同步信息
	 * 
	 * @param userId
	 * @param time
	 */
	public void delSleepSyncInfo(int userId, long time) {
		try {
			// Both bounds come from DateUtils.getSomeDayTwelveOclock, once for time and once for
			// twelve hours later. The delete then applies the same wholly-inside rule as
			// getSleepSyncInfos.
			long startDate = DateUtils.getSomeDayTwelveOclock(time);
			// 12小时之后
			long endDate = DateUtils.getSomeDayTwelveOclock(time
					+ 43200000L);
			acquireLock();
			database.delete(
					tableName,
					DBSleepSync.userId + " = ? AND "
							+ DBSleepSync.partSleepStartDate + " >= ? AND "
							+ DBSleepSync.partSleepEndDate + " <= ?",
					new String[] { String.valueOf(userId),
							String.valueOf(startDate), String.valueOf(endDate) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 仅获取并释放同步锁，不执行删除
	 * 
	 * @param userId
	 */
	public void deleteOldSleepSyncInfo(int userId) {
		// Waits until any call currently running on this instance finishes, then returns without
		// changing the table.
		try {
			acquireLock();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

	}
}
