/*
 * Stores per-user step-count records in an SQLite table and reads them back as StepCountInfo
 * objects. Each instance wraps one SQLiteDatabase handle and guards its instance methods with a
 * one-permit semaphore, so calls through the same instance run one at a time, while the static
 * methods take a database argument and skip that lock. Every instance method takes the lock inside
 * its try block, releases it in finally, and prints and swallows any exception, so callers get an
 * empty or partial list, a null, or a skipped write instead of an error.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBStepCount {
	public static final String TABLE_NAME = "t_user_step_count";
	private static final String COLUMN_NAME_SEQID = "seqid";
	public static final String COLUMN_NAME_UPLOAD_DT = "upload_dt";
	private static final String COLUMN_NAME_USER_ID = "user_id";
	private static final String COLUMN_NAME_STEP_NUM = "step_num";
	private static final String COLUMN_NAME_VALUE_DESC = "value_desc";
	private static final String COLUMN_NAME_RANGE_DESC = "range_desc";
	private static final String COLUMN_NAME_COLOR_VALUE = "color_value";
	private static final String COLUMN_NAME_INSERT_DT = "insert_dt";
	private static final String COLUMN_NAME_COLOR_VALUE_PER = "color_value_per";

	private SQLiteDatabase database;
    /**
     * One permit means only one thread at a time runs a locked method of this instance; a second
     * instance over the same database has its own semaphore and does not wait on this one.
     */
    private Semaphore semaphore = new Semaphore(1);

	public DBStepCount(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * The map pairs each column name with an SQL type name and goes to DatabaseUtil.createTable
	 * together with the autoincrement seqid key definition.
	 */
	public static void createStepCountTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, "integer");
        values.put(COLUMN_NAME_STEP_NUM, "integer");
        values.put(COLUMN_NAME_RANGE_DESC, "text");
        values.put(COLUMN_NAME_COLOR_VALUE, "text");
        values.put(COLUMN_NAME_VALUE_DESC, "text");
        values.put(COLUMN_NAME_INSERT_DT, "integer");
        values.put(COLUMN_NAME_COLOR_VALUE_PER, "integer");
        values.put(COLUMN_NAME_UPLOAD_DT, "text");

        DatabaseUtil.createTable(db, TABLE_NAME, values, COLUMN_NAME_SEQID + " integer primary key autoincrement");
	}
	
	/**
	 * Static, so it runs without the instance lock; it removes rows of every user whose
	 * color_value is above 0, leaving rows with zero, negative or null color_value.
	 */
	public static void deleteAllStepCount(SQLiteDatabase db){
		try {
			String sql =  "DELETE FROM " + TABLE_NAME+" WHERE "+COLUMN_NAME_COLOR_VALUE+" > 0";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the wait is interrupted, it falls back to acquireUninterruptibly so the permit is still
	 * held on return, then restores the interrupt flag that the exception cleared. Both paths end
	 * holding the permit, so the result is always true and each caller's unconditional releaseLock
	 * in finally stays balanced.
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
     * Inserts one row per element, in list order, under a single lock hold with no transaction, so
     * if one insert throws, earlier rows stay and the rest are skipped. A null list throws inside
     * the try and is only printed.
     */
    public void addStepCountsToDB(ArrayList<StepCountInfo> stepCountInfos){
        try {
            acquireLock();
            for(int i = 0 ; i < stepCountInfos.size(); i++){
                ContentValues values = new ContentValues();

            	StepCountInfo stepCountInfo = stepCountInfos.get(i);
                values.put(COLUMN_NAME_USER_ID, stepCountInfo.getUserId());
                values.put(COLUMN_NAME_STEP_NUM, stepCountInfo.getStepValue());
                values.put(COLUMN_NAME_RANGE_DESC, stepCountInfo.getRangeDesc());
                values.put(COLUMN_NAME_COLOR_VALUE, stepCountInfo.getColorValue());
                values.put(COLUMN_NAME_VALUE_DESC, stepCountInfo.getShortDesc());
                values.put(COLUMN_NAME_INSERT_DT,stepCountInfo.getInsertDt());
                values.put(COLUMN_NAME_COLOR_VALUE_PER, stepCountInfo.getColorValuePer());
                values.put(COLUMN_NAME_UPLOAD_DT, stepCountInfo.getUploadDt());

                database.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseLock();
        }
	}

    /**
     * Replaces the user's record for a day: each stored row of this user whose upload_dt falls on
     * the same day as the new record, by DateUtils.isSameDay, is deleted, then the new record is
     * inserted. For example, with rows at two times on one day and one on the next, a new record
     * on the first day removes both rows of that day and keeps the third.
     */
    public void addStepCountToDB(StepCountInfo stepCountInfo){
        Cursor cursor = null;
        try {
            acquireLock();
            String sqlQuery = "SELECT * FROM "+TABLE_NAME+" WHERE "+COLUMN_NAME_USER_ID + " = ? ";

            cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(stepCountInfo.getUserId())});
            if(cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    long upload_dt = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UPLOAD_DT));
                    if(DateUtils.isSameDay(upload_dt, stepCountInfo.getUploadDt())){
                        int userid = stepCountInfo.getUserId();
                        String where = COLUMN_NAME_USER_ID+ " =? AND "+COLUMN_NAME_UPLOAD_DT+ " = ?";
                        // The delete matches the exact stored upload_dt, so every row of this user
                        // sharing that value goes at once.
                        database.delete(TABLE_NAME, where, new String[]{userid+"",upload_dt+""});
                    }
                }
            }


            // Runs whether or not anything was deleted, so a first record for a new day is simply
            // inserted; if the query or a delete throws, this insert is skipped.
            ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_USER_ID, stepCountInfo.getUserId());
			values.put(COLUMN_NAME_INSERT_DT,stepCountInfo.getInsertDt());
		    values.put(COLUMN_NAME_STEP_NUM, stepCountInfo.getStepValue());
		    values.put(COLUMN_NAME_VALUE_DESC, stepCountInfo.getShortDesc());
		    values.put(COLUMN_NAME_RANGE_DESC, stepCountInfo.getRangeDesc());
		    values.put(COLUMN_NAME_COLOR_VALUE, stepCountInfo.getColorValue());
		    values.put(COLUMN_NAME_COLOR_VALUE_PER, stepCountInfo.getColorValuePer());
		    values.put(COLUMN_NAME_UPLOAD_DT, stepCountInfo.getUploadDt());

		    database.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseLock();
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
	}
    
    public void delStepCount(int userId){
        try {
            acquireLock();
            database.delete(TABLE_NAME, COLUMN_NAME_USER_ID+"="+userId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseLock();
        }
	}

    /**
     * Per-user form of deleteAllStepCount, removing only this user's rows with color_value above
     * 0, under the instance lock.
     */
    public void delUploadedStepCount(int userId){
        try {
            acquireLock();
            database.delete(TABLE_NAME, COLUMN_NAME_USER_ID+"="+userId+" AND "+COLUMN_NAME_COLOR_VALUE+" > 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseLock();
        }
    }
    
    /**
     * Matches insert_dt exactly, the same key getSCInfoByInsertDt reads by.
     */
    public void delStepCount(int userId,long insertDt){
        try {
            acquireLock();
            database.delete(TABLE_NAME, COLUMN_NAME_USER_ID+"="+userId+" AND "+COLUMN_NAME_INSERT_DT+"="+insertDt, null);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseLock();
        }
    }
    
    /**
     * Passes an empty order string and false, so no sort column is named.
     */
    public ArrayList<StepCountInfo> getAllRecords(int userId){
        return getAllRecords(userId, "", false);
    }
    
    /**
     * The order argument is orderBy plus " DESC" when isAsc is true and orderBy alone when false;
     * for example "insert_dt" with true gives "insert_dt DESC". orderBy is raw SQL text, so it
     * must be a valid column expression.
     */
    public ArrayList<StepCountInfo> getAllRecords(int userId,String orderBy,boolean isAsc){
        ArrayList<StepCountInfo> records = new ArrayList<StepCountInfo>();
        Cursor cursor = null;
        try {
            acquireLock();
            cursor = database.query(TABLE_NAME, null, COLUMN_NAME_USER_ID+"="+userId, null, null, null, orderBy+(isAsc?" DESC":""));
            while (cursor.moveToNext()) {
                StepCountInfo stepCountInfo = new StepCountInfo();

                stepCountInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
                stepCountInfo.setStepValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STEP_NUM)));
                stepCountInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
                stepCountInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
                stepCountInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
                stepCountInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
                stepCountInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
                stepCountInfo.setUploadDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UPLOAD_DT)));

                records.add(stepCountInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseLock();
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Sorts the user's rows by upload_dt ascending and builds a fresh object per row, so the one
     * left after the loop is the row that sorts last. With no rows, or if the query throws before
     * the first row, the result is null.
     */
    public StepCountInfo getLatestStepCountInfo(int userId) {
        Cursor cursor = null;
        StepCountInfo stepCountInfo = null;
        try {
            acquireLock();

            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_USER_ID + " = ? ORDER BY " + COLUMN_NAME_UPLOAD_DT + " ASC";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(userId)});

            while (cursor.moveToNext()) {
                stepCountInfo = new StepCountInfo();
                stepCountInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
                stepCountInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
                stepCountInfo.setStepValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STEP_NUM)));
                stepCountInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
                stepCountInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
                stepCountInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
                stepCountInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
                stepCountInfo.setUploadDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UPLOAD_DT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseLock();
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return stepCountInfo;
    }

    /**
     * Returns the last row whose user_id and insert_dt both match, or null when none do; earlier
     * matches are built and discarded.
     */
    public StepCountInfo getSCInfoByInsertDt(int userId, long insertdt) {
		Cursor cursor = null;
		StepCountInfo stepCountInfo = null;
		try {
            acquireLock();

			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_USER_ID + " = ? AND "+COLUMN_NAME_INSERT_DT+" = ?";
			cursor = database.rawQuery(sql, new String[]{String.valueOf(userId),String.valueOf(insertdt)});

			while (cursor.moveToNext()) {
				stepCountInfo = new StepCountInfo();
				stepCountInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
				stepCountInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
				stepCountInfo.setStepValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STEP_NUM)));
				stepCountInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
				stepCountInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
				stepCountInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
				stepCountInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
                stepCountInfo.setUploadDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UPLOAD_DT)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
            releaseLock();
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return stepCountInfo;
	}
}
