/*
 * Keeps one user's experience-report details (name, address, phone, email, zip code and flags) in
 * one SQLite table keyed by an autoincrement seqid. The static create method builds the table; an
 * instance wraps an open database and serializes its add, load and delete calls through a
 * one-permit semaphore taken inside each try and released in its finally. Exceptions are printed
 * and swallowed, so a failed load still returns an object.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.io.Serializable;
import java.util.concurrent.Semaphore;

public class DBUserExperienceReport implements Serializable  {
	private static final long serialVersionUID = 1L;
	private static final String tableName = "t_user_experience_report";
	private static final String seqIdColumn = "seqid";
	private static final String userIdColumn = "user_id";
	private static final String userNameColumn = "user_name";
	private static final String userAddressColumn = "user_address";
	private static final String userPhoneColumn = "user_phone";
	private static final String userEmailColumn = "user_email";
	private static final String userSetColumn = "user_set";
	private static final String userZipCodeColumn = "user_zip_code";
	private static final String userIsAuthorizeColumn = "user_is_authorize";
	private static final String insertDtColumn = "insert_dt";
	private static final String isDeleteColumn = "is_delete";

	private Semaphore lock;
	private SQLiteDatabase database;

	public DBUserExperienceReport(SQLiteDatabase database) {
		lock = new Semaphore(1);
		this.database = database;
	}

	public static void createUserExperienceReportTable(SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		// Column name to SQL type pairs for DatabaseUtil.createTable; seqid is passed separately
		// as the primary key definition.
		contentValues.put(userIdColumn, "integer");
		contentValues.put(userNameColumn, "text");
		contentValues.put(userAddressColumn, "text");
		contentValues.put(userPhoneColumn, "text");
		contentValues.put(userEmailColumn, "text");
		contentValues.put(userSetColumn, "integer");
		contentValues.put(userZipCodeColumn, "text");
		contentValues.put(isDeleteColumn, "text");
		contentValues.put(userIsAuthorizeColumn, "integer");
		contentValues.put(insertDtColumn, "bigint");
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
	 * Rows are appended, not replaced: a second call for the same user adds another row rather
	 * than overwriting the first.
	 */
	public void addUserExperienceReportToDB(UserExperienceReportInfo userExperienceReportInfo) {
		try {
			acquireLock();
			ContentValues contentValues = new ContentValues();
			contentValues.put(userIdColumn, userExperienceReportInfo.getUserID());
			contentValues.put(userNameColumn, userExperienceReportInfo.getUserName());
			contentValues.put(userAddressColumn, userExperienceReportInfo.getUserAddress());
			contentValues.put(userPhoneColumn, userExperienceReportInfo.getUserPhone());
			contentValues.put(userEmailColumn, userExperienceReportInfo.getUserEmail());
			contentValues.put(userSetColumn, userExperienceReportInfo.getUserSet());
			contentValues.put(userZipCodeColumn, userExperienceReportInfo.getUserZipCode());
			contentValues.put(userIsAuthorizeColumn, userExperienceReportInfo.getUserIsAuthorize());
			contentValues.put(isDeleteColumn, userExperienceReportInfo.getIsDelete());
			database.insert(tableName, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	public UserExperienceReportInfo loadUserExperienceReportInfo(int userId) {
		// The object is created up front, so with no matching row or on an exception the caller
		// gets an empty object, not null.
		UserExperienceReportInfo userExperienceReportInfo = new UserExperienceReportInfo();
		Cursor cursor = null;
		try {
			acquireLock();
			// The WHERE clause rides on the table name, giving SELECT * FROM the table WHERE
			// user_id equals the given id, with all columns.
			cursor = database.query(tableName + "  WHERE  " + userIdColumn
					+ " = " + userId, null, null, null, null, null, null);

			// Each row overwrites the same object's fields, so when a user has several rows the
			// result holds the last row the cursor returns.
			while (cursor.moveToNext()) {
				userExperienceReportInfo.setSeqId(cursor.getInt(cursor
						.getColumnIndex(seqIdColumn)));
				userExperienceReportInfo.setUserID(cursor.getInt(cursor
						.getColumnIndex(userIdColumn)));
				userExperienceReportInfo.setUserName(cursor.getString(cursor
						.getColumnIndex(userNameColumn)));
				userExperienceReportInfo.setUserAddress(cursor.getString(cursor
						.getColumnIndex(userAddressColumn)));
				userExperienceReportInfo.setUserPhone(cursor.getString(cursor
						.getColumnIndex(userPhoneColumn)));
				userExperienceReportInfo.setUserEmail(cursor.getString(cursor
						.getColumnIndex(userEmailColumn)));
				userExperienceReportInfo.setUserZipCode(cursor.getString(cursor
						.getColumnIndex(userZipCodeColumn)));
				userExperienceReportInfo.setIsDelete(cursor.getInt(cursor
						.getColumnIndex(isDeleteColumn)));
				userExperienceReportInfo.setUserSet(cursor.getInt(cursor
						.getColumnIndex(userSetColumn)));
				userExperienceReportInfo.setUserIsAuthorize(cursor.getInt(cursor
						.getColumnIndex(userIsAuthorizeColumn)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The permit goes back before the cursor is closed; the isClosed check lets the close
			// run safely whether or not the query threw.
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return userExperienceReportInfo;
	}

	public void deleteUserExperienceReport(int userId) {
		try {
			acquireLock();
			// Deletes every report row of this user.
			database.delete(tableName, userIdColumn + "=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

}
