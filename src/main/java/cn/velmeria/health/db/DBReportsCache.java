/*
 * Caches report JSON per user and report type in one SQLite table, together with a token and an
 * insert time. createReportsCacheTable builds the table, and an instance then adds, deletes and
 * reads rows. Each instance method works under a one-permit semaphore released in finally, so
 * calls on one instance run one at a time. addReportsCacheToDB never removes earlier rows for the
 * same user and type; only delReportsCache removes them. Exceptions are printed and swallowed.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.concurrent.Semaphore;

public class DBReportsCache {
	private SQLiteDatabase database;

	private final static String tableName = "t_user_deepreport";
	private final static String seqIdColumn = "seqid"; // 唯一id
	private final static String userIdColumn = "user_id";
	private final static String reportTypeColumn = "report_type";
	private final static String jsonColumn = "json";
	private final static String tokenColumn = "token";
	private final static String insertDtColumn = "insert_dt";

	/**
	 * One permit per instance, shared by all its methods.
	 */
	private Semaphore semaphore = new Semaphore(1);

	public DBReportsCache(SQLiteDatabase database) {
		this.database = database;
	}

	public static void createReportsCacheTable(SQLiteDatabase database) {

		ContentValues columns = new ContentValues();
		columns.put(userIdColumn, "integer");
		columns.put(reportTypeColumn, "integer");
		columns.put(jsonColumn, "text");
		columns.put(tokenColumn, "text");
		columns.put(insertDtColumn, "bigint");

		// insert_dt is declared bigint and read back with getLong, so it holds the long from
		// ReportsCache.getInsertDt.
		DatabaseUtil.createTable(database, tableName, columns, seqIdColumn
				+ " integer primary key autoincrement");
	}

	/**
	 * If interrupted it waits again without interruption, sets the interrupt flag again and
	 * returns with the permit held, so the release in each caller's finally stays matched.
	 */
	private boolean acquire() {
		try {
			this.semaphore.acquire();
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			this.semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		return true;
	}

	private void release() {
		this.semaphore.release();
	}

	/**
	 * @param reportsCache
	 * @Description: 添加新的报告缓存到数据库
	 */
	public void addReportsCacheToDB(ReportsCache reportsCache) {
		// Adds a new row even when one already exists for the same user and type; failures are
		// printed and ignored.
		try {
			acquire();
			ContentValues values = new ContentValues();
			values.put(userIdColumn, reportsCache.getUserId());
			values.put(reportTypeColumn, reportsCache.getReportType());
			values.put(jsonColumn, reportsCache.getJson());
			values.put(tokenColumn, reportsCache.getToken());
			values.put(insertDtColumn, reportsCache.getInsertDt());
			database.insert(tableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
			Cursor cursor = null;
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * @Description: 删除缓存数据
	 * @param userId
	 * @param reportType
	 */
	public void delReportsCache(int userId, int reportType) {
		// Removes every row of the user and report type, whatever its token; when nothing matches,
		// nothing is deleted.
		try {
			acquire();
			database.delete(tableName, userIdColumn + "= ? AND "
					+ reportTypeColumn + " = ?", new String[] {
					String.valueOf(userId), String.valueOf(reportType) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
		}
	}

	/**
	 * 获取缓存
	 * 
	 * @param userId
	 * @param reportType
	 * @return
	 */
	public ReportsCache getReportsCache(int userId, int reportType) {
		// userId and reportType come from the parameters; when several rows match, each overwrites
		// the previous one and the row the cursor yields last is returned, or null when none
		// match.
		Cursor cursor = null;
		ReportsCache reportsCache = null;
		try {
			acquire();
			cursor = database.rawQuery("SELECT * FROM " + tableName
					+ " WHERE user_id = ? AND report_type = ?", new String[] {
					String.valueOf(userId), String.valueOf(reportType) });
			while (cursor.moveToNext()) {
				reportsCache = new ReportsCache();
				reportsCache.setUserId(userId);
				reportsCache.setReportType(reportType);
				reportsCache.setJson(cursor.getString(cursor
						.getColumnIndex(jsonColumn)));
				reportsCache.setToken(cursor.getString(cursor
						.getColumnIndex(tokenColumn)));
				reportsCache.setInsertDt(cursor.getLong(cursor
						.getColumnIndex(insertDtColumn)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return reportsCache;
	}

	/**
	 * The user's last cached report of the type, or null.
	 */
	public ReportsCache getLastReportsCache(int userId, int reportType) {
		return getReportsCache(userId, reportType);
	}

	/**
	 * The JSON of the user's cached report of the type with the token (the last one when the token
	 * is empty), or null.
	 */
	public String getReportsCache(int userId, String token, int reportType) {
		Cursor cursor = null;
		String json = null;
		try {
			acquire();
			// A null or empty token drops the token filter, so any row for the user and type can
			// match.
			if (token == null || token.length() == 0) {
				cursor = database.rawQuery("SELECT json FROM " + tableName + " WHERE user_id = ? AND report_type = ?",
						new String[] { String.valueOf(userId), String.valueOf(reportType) });
			} else {
				cursor = database.rawQuery("SELECT json FROM " + tableName
						+ " WHERE user_id = ? AND report_type = ? AND token = ?", new String[] {
						String.valueOf(userId), String.valueOf(reportType), token });
			}
			// Only json is selected, so it sits at index 0; with several matches the last row read
			// wins.
			while (cursor.moveToNext()) {
				json = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return json;
	}

}
