/*
 * Reads the record of the user currently in use from t_user_info, which holds one row per user_id
 * with name, phone, login key, server address and port, an in-use flag and a last-login time. A
 * static method declares the table with user_id as its integer primary key; an instance then looks
 * up the row flagged as in use, holding a one-permit semaphore during the read.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.concurrent.Semaphore;

public class DBMaster {
	private static final String tableName = "t_user_info";
	private static final String userIdColumn = "user_id";
	private static final String userNameColumn = "user_name";
	private static final String phoneColumn = "phone";
	private static final String loginAuthKeyColumn = "login_auth_key";
	private static final String pesIpColumn = "pes_ip";
	private static final String pesPortColumn = "pes_port";
	private static final String isUseColumn = "is_use";
	private static final String lastLoginDtColumn = "last_login_dt";

	private Semaphore lock = new Semaphore(1);

	private SQLiteDatabase database;

	public DBMaster(SQLiteDatabase database) {
		this.database = database;
	}

	public static void createMasterInfoTable(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put(userNameColumn, "text");
		values.put(phoneColumn, "text");
		values.put(loginAuthKeyColumn, "text");
		values.put(pesIpColumn, "integer");
		values.put(pesPortColumn, "integer");
		values.put(isUseColumn, "tinyint");
		values.put(lastLoginDtColumn, "integer");

		DatabaseUtil.createTable(database, tableName, values, userIdColumn
				+ " integer primary key");
	}

	/**
	 * Returns only after it holds the permit; an interrupted wait falls back to an uninterruptible
	 * acquire and then sets the thread's interrupt flag again.
	 */
	private boolean acquireLock() {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			lock.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		return true;
	}

	private void releaseLock() {
		lock.release();
	}

	/**
	 * 获取当前正在使用用户信息
	 */
	public HMaster getCurrentUsingMaster() {
		HMaster model = null;
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.rawQuery("SELECT * FROM " + tableName + "", null);
			// Every row is scanned, and the model is rebuilt for each row whose is_use equals 1,
			// so if several rows are flagged the last one read wins, and if none is flagged the
			// result is null.
			while (cursor.moveToNext()) {
				int isUse = cursor.getInt(cursor.getColumnIndex(isUseColumn));
				if(isUse == 1) {
					model = new HMaster();
					model.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
					model.setUserName(cursor.getString(cursor.getColumnIndex(userNameColumn)));
					model.setPhoneNum(cursor.getString(cursor.getColumnIndex(phoneColumn)));
					model.setLoginAuthKey(cursor.getString(cursor.getColumnIndex(loginAuthKeyColumn)));
					model.setPesIp(cursor.getInt(cursor.getColumnIndex(pesIpColumn)));
					model.setPesPort(cursor.getShort(cursor.getColumnIndex(pesPortColumn)));
					model.setUse(isUse);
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
		return model;
	}
}
