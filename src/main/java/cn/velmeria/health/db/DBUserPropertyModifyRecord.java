/*
 * Records pending changes to user properties in one SQLite table, one row per modify type, with
 * the change content as text. Type 10 is special: its content is a JSON object keyed by the
 * property keys that UserPropertyModifyRecordManger gives for other types. Adding or deleting a
 * record of any other type removes that type's key from the type 10 record, and the record is
 * deleted once no key is left. Each public method holds the instance's one-permit semaphore for
 * its whole run, so the main write and the type 10 cleanup are not split by another call through
 * this instance; exceptions, including malformed JSON, are printed and swallowed.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.UserPropertyModifyRecord;
import cn.velmeria.health.manager.account.UserPropertyModifyRecordManger;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class DBUserPropertyModifyRecord{
	private static final String tableName = "t_usercard_modifyrecord";
	private static final String seqIdColumn = "seqid";
	private static final String modifyTypeColumn = "modify_type";
	private static final String modifyContentColumn = "modify_content";

	private Semaphore lock;
	private SQLiteDatabase database;

	public DBUserPropertyModifyRecord(SQLiteDatabase database) {
		lock = new Semaphore(1);
		this.database = database;
	}

	public static void createModifyRecordTable(SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		// Column name to SQL type pairs for DatabaseUtil.createTable; seqid comes as the
		// autoincrement primary key definition.
		contentValues.put(modifyTypeColumn, "integer");
		contentValues.put(modifyContentColumn, "text");
		DatabaseUtil.createTable(db, tableName, contentValues,
				seqIdColumn + " integer primary key autoincrement");
	}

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

	/**
	 * Upserts by modify type and returns the seqid of the written row, or 0 if an exception comes
	 * before any row is written. Example: type 3 with no row yet inserts and returns the new id; a
	 * second call with type 3 updates that row's content and returns the same id.
	 */
	public int addModifyRecord(UserPropertyModifyRecord modifyRecord) {

		int seqId = 0;
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database
					.rawQuery(
							"select * from " + tableName + " where "
									+ modifyTypeColumn + " = ?",
							new String[] { String.valueOf(modifyRecord
									.getModifyType()) });
			if (cursor.getCount() > 0) {
				// When rows already exist for this type, only the first one the cursor returns
				// gets its content replaced; its type stays as is.
				if (cursor.moveToFirst()) {
					seqId = cursor.getInt(cursor.getColumnIndex(seqIdColumn));
					ContentValues contentValues = new ContentValues();
					contentValues.put(modifyContentColumn,
							modifyRecord.getModifyContent());
					database.update(tableName, contentValues, seqIdColumn
							+ " = " + seqId, null);
				}
			} else {
				ContentValues contentValues = new ContentValues();
				contentValues.put(modifyTypeColumn,
						modifyRecord.getModifyType());
				contentValues.put(modifyContentColumn,
						modifyRecord.getModifyContent());
				// insert returns the new row id as a long, or -1 on failure; it becomes an int
				// through its decimal string, so -1 comes back as -1.
				seqId = Integer.valueOf(database.insert(tableName, null,
						contentValues) + "");
			}
			
			// The first cursor is closed here because the variable is reused for the type 10
			// query; the finally closes only whichever cursor it holds last.
			cursor.close();

			// Drop this property's key from the type 10 record; delete that record once it is empty
			if (modifyRecord.getModifyType() != 10) {
					
			UserPropertyModifyRecord typeTenModifyRecord = null;

			cursor = database.rawQuery("select * from " + tableName + " where "
					+ modifyTypeColumn + " = ?",
					new String[] { String.valueOf(10) });

			if (cursor.getCount() > 0) {
				// With several type 10 rows the loop keeps only the last one read, while the
				// delete below removes all of them.
				while (cursor.moveToNext()) {
					typeTenModifyRecord = new UserPropertyModifyRecord();
					typeTenModifyRecord.setSeqId(cursor.getInt(cursor
							.getColumnIndex(seqIdColumn)));
					typeTenModifyRecord.setModifyType(cursor.getInt(cursor
							.getColumnIndex(modifyTypeColumn)));
					typeTenModifyRecord.setModifyContent(cursor.getString(cursor
							.getColumnIndex(modifyContentColumn)));
				}

				if (typeTenModifyRecord != null) {
					JSONObject typeTenCardHeadContent = new JSONObject(
							typeTenModifyRecord.getModifyContent());
					// Removing a key that is absent leaves the object unchanged, and its content
					// is then written back as it was.
					typeTenCardHeadContent.remove(UserPropertyModifyRecordManger
							.getInstance().getUserPropertyKey(
									modifyRecord.getModifyType()));
					
					// Example: content with keys for types 3 and 5 loses the type 3 key when type
					// 3 is added, and the row is updated with one key; content holding only the
					// type 3 key ends with none, so the type 10 rows are deleted.
					if (typeTenCardHeadContent.length() > 0 && !"".equals(typeTenCardHeadContent.toString())) {
						ContentValues contentValues = new ContentValues();
						contentValues.put(modifyContentColumn,
								typeTenCardHeadContent.toString());
						database.update(tableName, contentValues, seqIdColumn
								+ " = " + typeTenModifyRecord.getSeqId(), null);
					} else {
						database.delete(tableName, modifyTypeColumn + "=10", null);
					}
				} 
				
			} 
	
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return seqId;
	}

	/**
	 * Deletes the record with this seqid and every other row of the same modify type; an unknown
	 * seqid changes nothing.
	 */
	public void delModifyRecord(int seqId) {
		UserPropertyModifyRecord modifyRecord = null;
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database
					.rawQuery(
							"select * from " + tableName + " where "
									+ seqIdColumn + " = ?",
							new String[] { String.valueOf(seqId) });
			// seqid is the primary key, so at most one row matches, and modifyRecord stays null
			// when none does.
			while (cursor.moveToNext()) {
				modifyRecord = new UserPropertyModifyRecord();
				modifyRecord.setModifyType(cursor.getInt(cursor
						.getColumnIndex(modifyTypeColumn)));
				modifyRecord.setModifyContent(cursor.getString(cursor
						.getColumnIndex(modifyContentColumn)));
			}

			cursor.close();

			if (modifyRecord != null) {
				// Drop this property's key from the type 10 record; delete that record once it is empty
				if(modifyRecord.getModifyType() != 10){
					UserPropertyModifyRecord typeTenModifyRecord = null;
					cursor = database
							.rawQuery(
									"select * from " + tableName + " where "
											+ modifyTypeColumn + " = ?",
									new String[] { String.valueOf(10) });
					if(cursor.getCount() > 0){
						while (cursor.moveToNext()) {
							typeTenModifyRecord = new UserPropertyModifyRecord();
							typeTenModifyRecord.setSeqId(cursor.getInt(cursor.getColumnIndex(seqIdColumn)));	
							typeTenModifyRecord.setModifyType(cursor.getInt(cursor
									.getColumnIndex(modifyTypeColumn)));
							typeTenModifyRecord
									.setModifyContent(cursor.getString(cursor
											.getColumnIndex(modifyContentColumn)));
						}
						
						if(typeTenModifyRecord != null){	
							JSONObject typeTenCardHeadContent = new JSONObject(
									typeTenModifyRecord.getModifyContent());
							
							typeTenCardHeadContent
							.remove(UserPropertyModifyRecordManger
									.getInstance().getUserPropertyKey(modifyRecord.getModifyType()));
							
							if(typeTenCardHeadContent.length() > 0 && !"".equals(typeTenCardHeadContent.toString())){
								ContentValues contentValues = new ContentValues();
								contentValues.put(modifyContentColumn,
										typeTenCardHeadContent.toString());
								database.update(tableName, contentValues, seqIdColumn
										+ " = " + typeTenModifyRecord.getSeqId(), null);
								}else{
									database.delete(tableName, modifyTypeColumn+"=10", null);
								}
							}
					}
				}
				
				// Deletion goes by type, not by seqid, so all rows sharing the looked-up type go,
				// the requested one included; for type 10 this is the only deletion, since the
				// cleanup above is skipped.
				database.delete(tableName, modifyTypeColumn + "="
						+ modifyRecord.getModifyType(), null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

	}

	public void clearModifyRecord() {
		try {
			acquireLock();
			// Empties the table in one statement, the type 10 record included.
			database.execSQL("delete from " + tableName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	public ArrayList<UserPropertyModifyRecord> getAllModifyRecords() {

		Cursor cursor = null;
		// Created before the try, so the caller gets an empty list for an empty table and a
		// partial one if reading stops on an exception.
		ArrayList<UserPropertyModifyRecord> modifyRecords = new ArrayList<UserPropertyModifyRecord>();

		try {
			acquireLock();

			cursor = database.rawQuery("select * from " + tableName,
					null);

			while (cursor.moveToNext()) {

				UserPropertyModifyRecord modifyRecord = new UserPropertyModifyRecord();
				modifyRecord.setSeqId(cursor.getInt(cursor
						.getColumnIndex(seqIdColumn)));
				modifyRecord.setModifyType(cursor.getInt(cursor
						.getColumnIndex(modifyTypeColumn)));
				modifyRecord.setModifyContent(cursor.getString(cursor
						.getColumnIndex(modifyContentColumn)));
				modifyRecords.add(modifyRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return modifyRecords;
	}

}
