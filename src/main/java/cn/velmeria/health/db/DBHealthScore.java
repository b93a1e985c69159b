/*
 * Stores one health-score row per user in an SQLite table and reads it back. Writes go through
 * writeHealthScoreInfo, which removes the user's existing row before inserting the new one, so
 * reads by user id expect at most one row. Each instance method holds the object's one-permit
 * semaphore around its database work. The permit is not reentrant, so a method must release it
 * before calling another locking method, as getLastHealthScore does.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.health.HmSQLTaskCallback;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.concurrent.Semaphore;

/**
 * 健康分数相关数据库操作类
 * 
 */
public class DBHealthScore {
	private static final String tableName = "t_user_health_score";

	private static final String seqIdColumn = "seqid";

	private static final String userIdColumn = "user_id";
	private static final String healthScoreColumn = "health_score";
	private static final String signScoreColumn = "sign_score";
	private static final String sportScoreColumn = "sport_score";
	private static final String habitScoreColumn = "habit_score";
	private static final String suggestColumn = "suggest";
	private static final String insertDtColumn = "insert_dt";

	private SQLiteDatabase database;
	/**
	 * One permit, so this object's database calls run one at a time; another DBHealthScore on the
	 * same database has its own semaphore and is not excluded.
	 */
	private Semaphore lock = new Semaphore(1);

	public DBHealthScore(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * Each entry maps a column name to its SQL type, and the autoincrement seqid key is passed to
	 * DatabaseUtil as a separate column definition.
	 */
	public static void createHealthScoreTable(SQLiteDatabase db){
		ContentValues cv = new ContentValues();
		cv.put(userIdColumn, "integer");
		cv.put(healthScoreColumn, "integer");
		cv.put(signScoreColumn, "integer");
		cv.put(sportScoreColumn, "integer");
		cv.put(habitScoreColumn, "integer");
		cv.put(suggestColumn, "text");
		cv.put(insertDtColumn, "integer");
		DatabaseUtil.createTable(db, tableName, cv,
				seqIdColumn + " integer primary key autoincrement");
	}

	/**
	 * Always returns true. If interrupted while waiting, it still waits for the permit without
	 * interruption and then sets the thread's interrupt flag again, so callers hold the permit
	 * afterwards and the interrupt is not lost.
	 */
	private boolean acquireLock(){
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
	private void releaseLock(){
		lock.release();
	}
	
	/**
	 * 根据用户id获取健康分信息
	 * 
	 * @param userId
	 */
	public HealthScoreInfo getHealthScoreByUserId(int userId){
		HealthScoreInfo result = null;
		Cursor cursor = null;
		try{
			acquireLock();
			// If several rows match, the loop leaves the last one in result, and with no row the
			// method returns null; an exception part-way through the loop returns whatever fields
			// were already set.
			cursor = database.query(tableName, null, userIdColumn + "=" + userId, null, null, null, null);
			
			while (cursor.moveToNext()) {
				result = new HealthScoreInfo();
				result.setUserId(userId);
				result.setHealthScore(cursor.getInt(cursor.getColumnIndex(healthScoreColumn)));
				result.setSignScore(cursor.getInt(cursor.getColumnIndex(signScoreColumn)));
				result.setSportScore(cursor.getInt(cursor.getColumnIndex(sportScoreColumn)));
				result.setHabitScore(cursor.getInt(cursor.getColumnIndex(habitScoreColumn)));
				result.setSuggest(cursor.getString(cursor.getColumnIndex(suggestColumn)));
				result.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			releaseLock();
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 添加健康分数据
	 * 
	 * @param item
	 */
	public void addHealthScoreInfo(HealthScoreInfo item){
		// The write's success flag is dropped here; addHealthScoreToDB is the path that reports
		// it.
		writeHealthScoreInfo(item);
	}

	private boolean writeHealthScoreInfo(HealthScoreInfo item){
		try {
			acquireLock();
			// Delete and insert are separate statements, so one user's row is replaced in two
			// steps. Any exception is printed and reported as a failed write.
			database.delete(tableName, userIdColumn + "=" + item.getUserId(), null);
			
			ContentValues cv = new ContentValues();
			cv.put(userIdColumn, item.getUserId());
			cv.put(healthScoreColumn, item.getHealthScore());
			cv.put(signScoreColumn, item.getSignScore());
			cv.put(sportScoreColumn, item.getSportScore());
			cv.put(habitScoreColumn, item.getHabitScore());
			cv.put(suggestColumn, item.getSuggest());
			cv.put(insertDtColumn, item.getInsertDt());
			// SQLite's insert returns -1 on failure, which maps to false; any other value is the
			// new row id.
			return database.insert(tableName, null, cv) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			releaseLock();
		}
		return false;
	}

	/**
	 * The most recently computed score of any user, or null.
	 */
	public HealthScoreInfo getLastHealthScore() {
		int userId = -1;
		Cursor cursor = null;
		try {
			acquireLock();
			// Only user_id is fetched, from the single row with the largest insert_dt; when
			// insert_dt values tie, SQLite picks which row comes first.
			cursor = database.query(tableName, new String[]{userIdColumn}, null, null, null, null,
					insertDtColumn + " DESC", "1");
			if (cursor.moveToNext()) {
				userId = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// -1 marks that no row was found. The full row is loaded by a second query only after
		// finally has released the permit, because a second acquire by the same thread would block
		// on the semaphore.
		return userId == -1 ? null : getHealthScoreByUserId(userId);
	}

	/**
	 * The user's score; one is kept per user, so the report token does not narrow it further.
	 */
	public HealthScoreInfo getHealthScore(int userId, String token) {
		return getHealthScoreByUserId(userId);
	}

	/**
	 * Keeps the score as the user's one score and tells the callback whether it was written.
	 */
	public void addHealthScoreToDB(HealthScoreInfo item, HmSQLTaskCallback callback) {
		// The write runs on the calling thread, and the callback is then invoked on that same
		// thread with its result.
		boolean written = writeHealthScoreInfo(item);
		if (callback != null) {
			callback.doInitCallBack(written);
		}
	}
}
