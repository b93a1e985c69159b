/*
 * Keeps rows keyed by user and sync date that record a step count and a completion flag, and maps
 * them to StepSyncInfo objects. Instance methods share one per-instance semaphore, taken in try
 * and released in finally, and print and swallow exceptions; the static create and bulk-delete
 * methods take a database and run without that lock.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.StepSyncInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBStepSync {
	public static final String TABLE_NAME = "t_user_step_sync_info";
	private static final String COLUMN_NAME_SEQID = "seqid";
	public static final String COLUMN_NAME_USER_ID = "user_id";
	private static final String COLUMN_NAME_SYNC_DATE = "sync_date";
	private static final String COLUMN_NAME_STEP_NUM = "step_num";
	private static final String COLUMN_NAME_SYNC_IS_COMPLETE = "sync_is_complete";
	
	private SQLiteDatabase database;
	private Semaphore semaphore = new Semaphore(1);
	
	public DBStepSync(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * The instance methods all refer to user_id, which only the table built by
	 * createNewVersionsStepSyncTable declares.
	 */
	public static void createStepSyncTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_SYNC_DATE, "text");
        values.put(COLUMN_NAME_STEP_NUM, "integer");
        values.put(COLUMN_NAME_SYNC_IS_COMPLETE, "integer");

        DatabaseUtil.createTable(db, TABLE_NAME, values, COLUMN_NAME_SEQID + " integer primary key autoincrement");
	}

	public static void createNewVersionsStepSyncTable(SQLiteDatabase db){

        ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_SYNC_DATE, "text");
		values.put(COLUMN_NAME_USER_ID, "integer");
        values.put(COLUMN_NAME_STEP_NUM, "integer");
        values.put(COLUMN_NAME_SYNC_IS_COMPLETE, "integer");

        DatabaseUtil.createTable(db, TABLE_NAME, values, COLUMN_NAME_SEQID + " integer primary key autoincrement");
	}
	
	/**
	 * Empties the table for all users in one statement, without the instance lock.
	 */
	public static void delAllStepSyncInfo(SQLiteDatabase db){
        try {
            String sql =  "DELETE FROM " + TABLE_NAME;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Ends holding the permit on both paths, re-flags the thread if interrupted, and always
	 * returns true, keeping each finally's releaseLock balanced.
	 */
	private boolean acquireLock() {
	    try {
	        semaphore.acquire();
	        return true;
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	        semaphore.acquireUninterruptibly();
	        Thread.currentThread().interrupt();
	    }
	 
	    return true;
	}
	 
	private void releaseLock() {
	    semaphore.release();
	}
	
	/**
	 * Inserts without checking for an existing row with the same user and date, so a second call
	 * for that pair adds another row; updateStepSyncInfoBySyncDt changes an existing pair instead.
	 */
	public void addStepSyncInfo(StepSyncInfo stepSyncInfo){
		try {
			acquireLock();
			
			ContentValues values = new ContentValues();
			
			values.put(COLUMN_NAME_USER_ID, stepSyncInfo.getUserId());
			values.put(COLUMN_NAME_SYNC_DATE, stepSyncInfo.getSyncDt());
			values.put(COLUMN_NAME_STEP_NUM, stepSyncInfo.getStepNum());
			values.put(COLUMN_NAME_SYNC_IS_COMPLETE, stepSyncInfo.getIsSyncComplete());

			database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			releaseLock();
		}
	}
	
	/**
	 * Inserts in list order under one lock hold with no transaction, so a failure part way keeps
	 * the earlier rows.
	 */
	public void addStepSyncInfos(ArrayList<StepSyncInfo> stepSyncInfos){
		try {
			acquireLock();
			for (StepSyncInfo stepSyncInfo : stepSyncInfos) {
				ContentValues values = new ContentValues();
				
				values.put(COLUMN_NAME_USER_ID, stepSyncInfo.getUserId());
				values.put(COLUMN_NAME_SYNC_DATE, stepSyncInfo.getSyncDt());
				values.put(COLUMN_NAME_STEP_NUM, stepSyncInfo.getStepNum());
				values.put(COLUMN_NAME_SYNC_IS_COMPLETE, stepSyncInfo.getIsSyncComplete());

				database.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			releaseLock();
		}
	}
	
	/**
	 * userId and syncDt on the result come from the arguments, not the row; when several rows
	 * match the last one read wins, and with none the result is null.
	 */
	public StepSyncInfo getStepSyncInfo(int userId,String syncDt){
		StepSyncInfo syncInfo = null;
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ? AND "+COLUMN_NAME_SYNC_DATE+" = ?", new String[]{String.valueOf(userId),syncDt}, null, null, null);
			while (cursor.moveToNext()) {
				syncInfo = new StepSyncInfo();
				
				syncInfo.setUserId(userId);
				syncInfo.setSyncDt(syncDt);
				syncInfo.setStepNum(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STEP_NUM)));
				syncInfo.setIsSyncComplete(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SYNC_IS_COMPLETE)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			releaseLock();
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return syncInfo;
	}
	
	/**
	 * Returns an empty list, not null, when the user has no rows or the query fails; no order
	 * clause is given.
	 */
	public ArrayList<StepSyncInfo> getAllStepSyncInfos(int userId){
		ArrayList<StepSyncInfo> syncInfos = new ArrayList<StepSyncInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ?", new String[]{String.valueOf(userId)}, null, null, null);
			while (cursor.moveToNext()) {
				StepSyncInfo syncInfo = new StepSyncInfo();
				
				syncInfo.setUserId(userId);
				syncInfo.setSyncDt(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SYNC_DATE)));
				syncInfo.setStepNum(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STEP_NUM)));
				syncInfo.setIsSyncComplete(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SYNC_IS_COMPLETE)));
				
				syncInfos.add(syncInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			releaseLock();
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return syncInfos;
	}

	public void delStepSyncInfo(int userId, String syncDate) {
		try {
			acquireLock();
			database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ? AND "+COLUMN_NAME_SYNC_DATE+" = ?", new String[]{String.valueOf(userId),syncDate});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			releaseLock();
		}
	}

	/**
	 * Changes only step_num and sync_is_complete on rows matching the object's user and sync date;
	 * when none match nothing is written, so a new pair needs addStepSyncInfo first.
	 */
	public void updateStepSyncInfoBySyncDt(StepSyncInfo stepSyncInfo) {
		try {
			acquireLock();
			
			ContentValues values = new ContentValues();
			
			values.put(COLUMN_NAME_STEP_NUM, stepSyncInfo.getStepNum());
			values.put(COLUMN_NAME_SYNC_IS_COMPLETE, stepSyncInfo.getIsSyncComplete());

			database.update(TABLE_NAME, values, COLUMN_NAME_USER_ID + " = ? AND "+COLUMN_NAME_SYNC_DATE+" = ?", new String[]{String.valueOf(stepSyncInfo.getUserId()),stepSyncInfo.getSyncDt()});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			releaseLock();
		}
	}
}
