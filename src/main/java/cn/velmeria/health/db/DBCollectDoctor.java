/*
 * Keeps each user's saved doctors in a local SQLite table, with one row per save and an
 * autoincrement seqid as the key. One method creates the table, and an instance inserts a
 * DoctorInfo for a user, fetches it back by the user and doctor id pair, or deletes one pair or
 * all of a user's rows. Each instance method runs under the instance's one-permit semaphore and
 * releases it in finally when the locked flag is set. Failures are printed and swallowed.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.concurrent.Semaphore;

public class DBCollectDoctor {
	private static final String TABLE_NAME = "t_doctor_user_collect_info";
	private static final String SEQID_COLUMN = "seqid";// 自增量
	private static final String USER_ID_COLUMN = "user_id";
	private static final String DOCTOR_ID_COLUMN = "doctor_id";// 医生id
	private static final String DOCTOR_NAME_COLUMN = "doctor_name";
	private static final String POSITION_COLUMN = "position";
	private static final String BRANCH_NAME_COLUMN = "branch_name";// 科室名称
	private static final String GOODAT_COLUMN = "goodat";// 擅长
	private static final String EVALUATE_COLUMN = "evaluate";// 评估分数
	private static final String AVATAR_DOWNLOAD_URL_COLUMN = "avatar_downlaod_url";// 头像下载地址
	private static final String IS_COLLECT_COLUMN = "is_collect";
	private static final String IS_ONLINE_COLUMN = "is_online";
	private static final String CUSTOM_EXT_COLUMN = "custom_ext";

	private SQLiteDatabase database;
	/**
	 * One permit per instance, so operations through this object are serialized; other instances
	 * are not.
	 */
	private Semaphore semaphore = new Semaphore(1);

	public DBCollectDoctor(SQLiteDatabase database) {
		super();
		this.database = database;
	}

	/**
	 * Only seqid is unique. Nothing stops the same (user_id, doctor_id) pair from being stored
	 * more than once.
	 */
	public static void createDoctorTable(SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(USER_ID_COLUMN, "integer");
		contentValues.put(DOCTOR_ID_COLUMN, "integer");
		contentValues.put(DOCTOR_NAME_COLUMN, "text");
		contentValues.put(POSITION_COLUMN, "text");
		contentValues.put(BRANCH_NAME_COLUMN, "text");
		contentValues.put(GOODAT_COLUMN, "text");
		contentValues.put(EVALUATE_COLUMN, "integer");
		contentValues.put(AVATAR_DOWNLOAD_URL_COLUMN, "integer");
		contentValues.put(IS_COLLECT_COLUMN, "integer");
		contentValues.put(IS_ONLINE_COLUMN, "integer");
		contentValues.put(CUSTOM_EXT_COLUMN, "text");

		DatabaseUtil.createTable(database, TABLE_NAME, contentValues, SEQID_COLUMN
				+ "  integer primary key autoincrement");
	}

	/**
	 * Blocks until the single permit is free. If interrupted, it logs, waits on for the permit and
	 * restores the interrupt status.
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
	 * Each call appends a new row, so adding the same doctor twice for a user leaves two rows. The
	 * clinical title goes into the position column and the satisfaction score into evaluate.
	 */
	public void addDoctorInfoToDB(int userId,DoctorInfo doctorInfo) {
		boolean locked = false;
		try {
			// acquireLock returns true on both of its paths, so once it returns, the finally block
			// always releases.
			locked = acquireLock();
			ContentValues contentValues = new ContentValues();
			contentValues.put(USER_ID_COLUMN, userId);
			contentValues.put(DOCTOR_ID_COLUMN, doctorInfo.getMemberId());
			contentValues.put(DOCTOR_NAME_COLUMN, doctorInfo.getDoctorName());
			contentValues.put(POSITION_COLUMN, doctorInfo.getClinicalTitle());
			contentValues.put(BRANCH_NAME_COLUMN, doctorInfo.getKeshiName());
			contentValues.put(GOODAT_COLUMN, doctorInfo.getGoodAt());
			contentValues.put(EVALUATE_COLUMN, doctorInfo.getSatisfaction());
			contentValues.put(AVATAR_DOWNLOAD_URL_COLUMN, doctorInfo.getDoctorPic());
			contentValues.put(IS_ONLINE_COLUMN, doctorInfo.getOnline());
			contentValues.put(IS_COLLECT_COLUMN, doctorInfo.getIsCollect());
			contentValues.put(CUSTOM_EXT_COLUMN, doctorInfo.getCustomExt());
			database.insert(TABLE_NAME, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (locked) {
				releaseLock();
			}
		}
	}

	/**
	 * Returns null when no row matches or the query fails. If duplicate rows exist, each one
	 * overwrites the result, so the last row read wins.
	 */
	public DoctorInfo getDoctorInfo(int userId, int doctorId) {
		Cursor cursor = null;
		DoctorInfo doctorInfo = null;
		boolean locked = false;
		try {
			locked = acquireLock();
			// The WHERE clause is folded into the table argument, and query places that text after
			// FROM. For example, user 7 and doctor 12 give "SELECT * FROM
			// t_doctor_user_collect_info  WHERE  user_id = 7 and doctor_id = 12".
			cursor = database.query(TABLE_NAME + "  WHERE  " + USER_ID_COLUMN
					+ " = " + userId + " and " + DOCTOR_ID_COLUMN + " = "
					+ doctorId, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				doctorInfo = new DoctorInfo();
				// The member id comes from the argument rather than a column; it equals the stored
				// doctor_id because the WHERE clause matched on it.
				doctorInfo.setMemberId(doctorId);
				doctorInfo.setDoctorName(cursor.getString(cursor
						.getColumnIndex(DOCTOR_NAME_COLUMN)));
				doctorInfo.setKeshiName(cursor.getString(cursor
						.getColumnIndex(BRANCH_NAME_COLUMN)));
				doctorInfo.setGoodAt(cursor.getString(cursor
						.getColumnIndex(GOODAT_COLUMN)));
				doctorInfo.setSatisfaction(cursor.getInt(cursor
						.getColumnIndex(EVALUATE_COLUMN)));
				doctorInfo.setDoctorPic(cursor.getString(cursor
						.getColumnIndex(AVATAR_DOWNLOAD_URL_COLUMN)));
				doctorInfo.setOnline(cursor.getString(cursor
						.getColumnIndex(IS_ONLINE_COLUMN)));
				doctorInfo.setIsCollect(cursor.getInt(cursor
						.getColumnIndex(IS_COLLECT_COLUMN)));
				doctorInfo.setCustomExt(cursor.getString(cursor
						.getColumnIndex(CUSTOM_EXT_COLUMN)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (locked) {
				releaseLock();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return doctorInfo;
	}

	/**
	 * Removes every row for the pair, duplicates included.
	 */
	public void deleteOneDoctorInfo(int userId, int doctorId) {
		boolean locked = false;
		try {
			locked = acquireLock();
			database.delete(TABLE_NAME, USER_ID_COLUMN + "=" + userId
					+ " and " + DOCTOR_ID_COLUMN + "=" + doctorId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (locked) {
				releaseLock();
			}
		}

	}

	/**
	 * Clears all of the user's saved doctors with one delete; other users' rows stay.
	 */
	public void deleteDoctoeInfoAll(int userId) {
		boolean locked = false;
		try {
			locked = acquireLock();
			database.delete(TABLE_NAME, USER_ID_COLUMN + "=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (locked) {
				releaseLock();
			}
		}
	}

}
