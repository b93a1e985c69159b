/*
 * Stores a user's collected items in one SQLite table, one row per user, collect id and collect
 * type, with an insert time and a delete flag. createUserCollectTable is static and builds the
 * table on a given database; instances wrap an already open database for reads and writes. Every
 * instance method takes the instance's single-permit semaphore before touching the database and
 * gives it back in a finally block, so calls through the same instance run one at a time. Failures
 * are printed and swallowed: writes then have no visible effect, and reads return null or an empty
 * list.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBUserCollection {

	/**
	 * Table and column names shared by the create, insert, delete and query statements; seqid is
	 * left out of the column map and passed separately as the autoincrement primary key
	 * definition.
	 */
	private static final String tableName = "t_user_collection_info";
	private static final String seqIdColumn = "seqid";
	private static final String collectIdColumn = "collect_id";
	private static final String collectTypeColumn = "collect_type";
	private static final String userIdColumn = "user_id";
	private static final String insertDtColumn = "insert_dt";
	private static final String isDeleteColumn = "is_delete";

	
	/**
	 * One permit, so only one thread at a time gets through this instance; another instance has
	 * its own semaphore and does not wait on this one.
	 */
	private Semaphore lock;
	private SQLiteDatabase database;
	
	public DBUserCollection(SQLiteDatabase database) {
		lock = new Semaphore(1);
		this.database = database;
	}

	public static void createUserCollectTable(SQLiteDatabase db) {
		// This ContentValues maps each column name to its SQL type rather than to a value;
		// DatabaseUtil.createTable receives it together with the seqid key definition.
		ContentValues contentValues = new ContentValues();
		contentValues.put(collectIdColumn, "integer");
		contentValues.put(collectTypeColumn, "integer");
		contentValues.put(userIdColumn, "integer");
		contentValues.put(insertDtColumn, "bigint");
		contentValues.put(isDeleteColumn, "integer");
		DatabaseUtil.createTable(db, tableName, contentValues, seqIdColumn + " integer primary key autoincrement");
	}
	
	/**
	 * Blocks until the permit is free. Returns true once it is held; if the wait was interrupted,
	 * the stack trace is printed, the wait goes on and the interrupt status is restored.
	 */
	private boolean acquireLock() {
		boolean retValue = false;
		try {
			lock.acquire();
			retValue = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			lock.acquireUninterruptibly();
			retValue = true;
			Thread.currentThread().interrupt();
		}
		return retValue;
	}

	private void releaseLock() {
		lock.release();
	}
	
	
	public void addUserCollectionToDB(UserCollectionInfo userCollectionInfo){
		try {
			// acquireLock sits inside the try, so the finally releases the permit it took;
			// acquireLock returns only once the permit is held, on both of its paths.
			acquireLock();
			ContentValues contentValues = new ContentValues();
			contentValues.put(collectIdColumn, userCollectionInfo.getCollectId());
			contentValues.put(collectTypeColumn, userCollectionInfo.getCollectType());
			contentValues.put(userIdColumn, userCollectionInfo.getUserId());
			contentValues.put(insertDtColumn, userCollectionInfo.getInsertDt());
			contentValues.put(isDeleteColumn, userCollectionInfo.getIsDelete());
			// No seqid is put, so SQLite assigns the next autoincrement value; the row id that
			// insert returns is not used.
			database.insert(tableName, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			releaseLock();
		}
	}
	
	public void addUserCollectionsToDB(ArrayList<UserCollectionInfo> userCollectionInfos){
		try {
			// The permit is held across the whole loop, so no other call through this instance
			// interleaves with the batch; rows go in one statement at a time without a
			// transaction, so an exception part way leaves the earlier rows stored.
			acquireLock();
			ContentValues contentValues;
			UserCollectionInfo userCollectionInfo;
			for(int i=0;i<userCollectionInfos.size();i++){
				contentValues = new ContentValues();
				userCollectionInfo = userCollectionInfos.get(i);
				contentValues.put(collectIdColumn, userCollectionInfo.getCollectId());
				contentValues.put(collectTypeColumn, userCollectionInfo.getCollectType());
				contentValues.put(userIdColumn, userCollectionInfo.getUserId());
				contentValues.put(insertDtColumn, userCollectionInfo.getInsertDt());
				contentValues.put(isDeleteColumn, userCollectionInfo.getIsDelete());
				database.insert(tableName, null, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			releaseLock();
		}
	}
	
	public void deleteUserCollectOne(int userId, int collectId, int collectType){
		try {
			acquireLock();
			// The three values are bound as strings through the placeholders; rows of the same
			// user and collect id under another type stay.
			database.execSQL("delete from " + tableName + " where "+userIdColumn+" = ? and "+collectIdColumn+" = ? and "+collectTypeColumn+" = ?", new String[]{String.valueOf(userId), String.valueOf(collectId), String.valueOf(collectType)});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			releaseLock();
		}
	}
	
	public void deleteUserCollectAll(int userId){
		try {
			acquireLock();
			// Removes every row of this user, whatever the collect type.
			database.delete(tableName, userIdColumn+"=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			releaseLock();
		}
	}
	
	public UserCollectionInfo getOneUserCollectionInfo(int userId, int collectId, int collectType){
		
		UserCollectionInfo userCollectionInfo = null;
		Cursor cursor = null;
		
		try {
			acquireLock();
			// The WHERE clause is appended to the table name, so the built statement reads SELECT
			// * FROM the table followed by it; the null column argument returns every column.
			cursor = database.query(tableName + "  WHERE  " + userIdColumn
				+ " = " + userId + " and "+collectIdColumn+" = "+collectId +" and "+collectTypeColumn+" = "+collectType, null, null, null,null, null, null);
			// Each match overwrites the previous object, so with duplicate rows the last one read
			// wins; with no match the method returns null.
			while ( cursor.moveToNext()) {
				userCollectionInfo = new UserCollectionInfo();
				
				userCollectionInfo.setSeqId(cursor.getInt(cursor.getColumnIndex(seqIdColumn)));
				userCollectionInfo.setCollectId(cursor.getInt(cursor.getColumnIndex(collectIdColumn)));
				userCollectionInfo.setCollectType(cursor.getInt(cursor.getColumnIndex(collectTypeColumn)));
				userCollectionInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
				userCollectionInfo.setIsDelete(cursor.getInt(cursor.getColumnIndex(isDeleteColumn)));
				userCollectionInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseLock();
		}
		
		return userCollectionInfo;
		
	}
	
	public ArrayList<UserCollectionInfo> getAllUserCollections(int userId, int collectType){
		
		// The list exists before the try, so the caller gets an empty or partly filled list on no
		// match or on an exception, never null.
		ArrayList<UserCollectionInfo> userCollectionInfos = new ArrayList<UserCollectionInfo>();
		Cursor cursor = null;
		
		try {
			acquireLock();
			
			UserCollectionInfo userCollectionInfo;
			// Same table-plus-WHERE form as above, filtering only on user and type, so every
			// collect id of that type is listed.
			cursor = database.query(tableName + "  WHERE  " + userIdColumn
				+ " = " + userId + " and "+collectTypeColumn+" = "+collectType, null, null, null,null, null, null);
			while ( cursor.moveToNext()) {
				userCollectionInfo = new UserCollectionInfo();
				
				userCollectionInfo.setSeqId(cursor.getInt(cursor.getColumnIndex(seqIdColumn)));
				userCollectionInfo.setCollectId(cursor.getInt(cursor.getColumnIndex(collectIdColumn)));
				userCollectionInfo.setCollectType(cursor.getInt(cursor.getColumnIndex(collectTypeColumn)));
				userCollectionInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
				userCollectionInfo.setIsDelete(cursor.getInt(cursor.getColumnIndex(isDeleteColumn)));
				userCollectionInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
				userCollectionInfos.add(userCollectionInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseLock();
		}
		
		return userCollectionInfos;
		
	}
}
