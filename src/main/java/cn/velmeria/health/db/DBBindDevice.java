/*
 * Stores and reads a user's bound devices in one SQLite table, with one object per database
 * handle. Two static builders create the table, one with the mac column and one without. Instance
 * methods then insert, delete, update and query rows keyed by user id and device id. Every
 * instance method takes the object's single-permit semaphore before touching the database and
 * releases it in finally, so the locked sections of one object run one at a time. Exceptions are
 * printed and swallowed, and callers get -1, 0, null or an empty list instead.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * 已绑定的设备信息
 * 
 */
public class DBBindDevice {
	/**
	 * The handle given to the constructor; no method here opens or closes it.
	 */
	private SQLiteDatabase database;
	public static final String TABLE_NAME = "t_user_devices_bind_info";// 表名称

	private static final String COLUMN_NAME_SEQID = "seqid";
	private static final String COLUMN_NAME_USER_ID = "user_id";
	private static final String COLUMN_NAME_DEVICE_ID = "device_id";
	private static final String COLUMN_NAME_DEVICE_NAME = "device_name";
	private static final String COLUMN_NAME_DEVICE_DESC = "device_desc";
	private static final String COLUMN_NAME_DEVICE_UUID_OR_SN = "device_UUIDorSn";
	private static final String COLUMN_NAME_MESURE_TYPE = "mesure_type";
	private static final String COLUMN_NAME_IS_NOT_OWNER = "isnot_owner";
	private static final String COLUMN_NAME_BIND_DT = "bind_dt";
	public static final String COLUMN_NAME_MAC = "mac";
	/**
	 * One permit, so only one locked section of this object runs at a time; separate DBBindDevice
	 * objects each have their own semaphore and do not block each other.
	 */
	private Semaphore semaphore = new Semaphore(1);

	// 数据库连接对象
	public DBBindDevice(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 创建当前表
	 * 
	 */
	public static void createBindDeviceTable(SQLiteDatabase database) {
		// Here the ContentValues maps each column name to its SQL type rather than holding row
		// data; seqid is passed separately as the autoincrement primary key.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_USER_ID, "integer");
		cv.put(COLUMN_NAME_DEVICE_ID, "integer");
		cv.put(COLUMN_NAME_DEVICE_NAME, "text");
		cv.put(COLUMN_NAME_DEVICE_DESC, "text");
		cv.put(COLUMN_NAME_DEVICE_UUID_OR_SN, "text");
		cv.put(COLUMN_NAME_MESURE_TYPE, "integer");
		cv.put(COLUMN_NAME_IS_NOT_OWNER, "smallint");
		cv.put(COLUMN_NAME_BIND_DT, "text");
		DatabaseUtil.createTable(database, TABLE_NAME, cv,
				COLUMN_NAME_SEQID + " integer primary key autoincrement");
	}

	/**
	 * 创建带mac列的设备表
	 * 
	 * @param database
	 */
	public static void createNewVersionsBindDeviceTable(SQLiteDatabase database) {
		// Same columns as createBindDeviceTable plus mac; addBindDevice and both queries read or
		// write mac, so they expect the table in this form.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_USER_ID, "integer");
		cv.put(COLUMN_NAME_DEVICE_ID, "integer");
		cv.put(COLUMN_NAME_DEVICE_NAME, "text");
		cv.put(COLUMN_NAME_DEVICE_DESC, "text");
		cv.put(COLUMN_NAME_DEVICE_UUID_OR_SN, "text");
		cv.put(COLUMN_NAME_MESURE_TYPE, "integer");
		cv.put(COLUMN_NAME_IS_NOT_OWNER, "smallint");
		cv.put(COLUMN_NAME_BIND_DT, "text");
		cv.put(COLUMN_NAME_MAC, "text");
		DatabaseUtil.createTable(database, TABLE_NAME, cv,
				COLUMN_NAME_SEQID + " integer primary key autoincrement");
	}

	// 信号量锁定
	private boolean acquireLock() {
		// Always returns with the permit held; an interrupt while waiting is restored once it is.
		boolean locked = false;
		try {
			semaphore.acquire();
			locked = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			semaphore.acquireUninterruptibly();
			locked = true;
			Thread.currentThread().interrupt();
		}
		return locked;
	}

	// 信号量解锁
	private void releaseLock() {
		semaphore.release();
	}

	/**
	 * 添加已绑定的设备信息
	 * 
	 * @param bdInfo
	 *            被添加的设备
	 * @return 新插入行的ID，失败时为-1
	 */
	public long addBindDevice(BindDeviceInfo bdInfo) {
		// Stays -1 if anything before or during the insert throws, for example a null bdInfo;
		// SQLiteDatabase.insert also returns -1 itself when the insert fails.
		long value = -1;
		try {
			acquireLock();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_USER_ID, bdInfo.getUserId());
			cv.put(COLUMN_NAME_DEVICE_ID, bdInfo.getDeviceId());
			cv.put(COLUMN_NAME_DEVICE_NAME, bdInfo.getDeviceName());
			cv.put(COLUMN_NAME_DEVICE_DESC, bdInfo.getDeviceDesc());
			cv.put(COLUMN_NAME_DEVICE_UUID_OR_SN, bdInfo.getUuidOrSn());
			cv.put(COLUMN_NAME_MESURE_TYPE, bdInfo.getMesureType());
			// The value from isOwner() goes into the isnot_owner column, and both queries read
			// that same column back through setOwner, so writer and readers share one convention.
			cv.put(COLUMN_NAME_IS_NOT_OWNER, bdInfo.isOwner());
			cv.put(COLUMN_NAME_BIND_DT, bdInfo.getBindDt());
			cv.put(COLUMN_NAME_MAC, bdInfo.getMac());
			value = database.insert(TABLE_NAME, null, cv);
			// Returning from inside try still runs finally, so the permit is released on success
			// as well as on the exception path.
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
		}
		return value;
	}

	/**
	 * 根据用户ID和真实的设备ID将设备删除
	 * 
	 * @param userId用户的ID
	 * @param deviceId真实的设备ID
	 */
	public void delBindDevice(int userId, int deviceId) {
		try {
			acquireLock();
			// Both ids are ints, so splicing them into the where clause needs no quoting; every
			// row with this user and device pair is removed, duplicates included.
			database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + "=" + userId
					+ " AND " + COLUMN_NAME_DEVICE_ID + '=' + deviceId, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 更新设备的所有权
	 * 
	 * @param userId
	 *            用户ID
	 * @param deviceId
	 *            真实的设备ID
	 * @param isOwner
	 *            更改后所有权的状态
	 * @return 受影响的行数
	 */
	public int updateDeviceOwer(int userId, int deviceId, int isOwner) {
		// 0 is returned both when no row matches and when the update throws, so callers cannot
		// tell those cases apart.
		int value = 0;
		try {
			acquireLock();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_IS_NOT_OWNER, isOwner);
			// Placeholders are bound from selectionArgs; isOwner is written to isnot_owner as in
			// addBindDevice.
			String selection = DBBindDevice.COLUMN_NAME_USER_ID + " = ? AND "
					+ DBBindDevice.COLUMN_NAME_DEVICE_ID + " = ?";
			String[] selectionArgs = { String.valueOf(userId),
					String.valueOf(deviceId) };
			value = database.update(DBBindDevice.TABLE_NAME, cv, selection,
					selectionArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			releaseLock();
		}
		return value;
	}

	/**
	 * 获取已经绑定的设备信息
	 * 
	 * @param userId
	 *            用户的ID
	 * @return ArrayList<BindDeviceInfo>最终得到的设备列表
	 */
	public ArrayList<BindDeviceInfo> getBindDeviceInfos(int userId) {
		ArrayList<BindDeviceInfo> bindDeviceList = new ArrayList<BindDeviceInfo>();
		BindDeviceInfo bindDevice;
		Cursor cursor = null;
		// Newest first as far as bind_dt values sort in SQLite; rows with equal bind_dt come back
		// in no fixed order.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_USER_ID + " = ? ORDER BY bind_dt DESC";
		try {
			acquireLock();
			cursor = database.rawQuery(sql, new String[] { String
					.valueOf(userId) });
			while (cursor.moveToNext()) {
				bindDevice = new BindDeviceInfo();
				// userId comes from the argument, not the row; the WHERE clause makes them equal.
				bindDevice.setUserId(userId);
				bindDevice.setDeviceId(cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_DEVICE_ID)));
				bindDevice.setDeviceName(cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DEVICE_NAME)));
				bindDevice.setDeviceDesc(cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DEVICE_DESC)));
				bindDevice.setUuidOrSn(cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DEVICE_UUID_OR_SN)));
				bindDevice.setMesureType(cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_MESURE_TYPE)));
				bindDevice.setOwner(cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_IS_NOT_OWNER)));
				bindDevice.setBindDt(cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_BIND_DT)));
				bindDevice
						.setMac(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_MAC)));
				bindDeviceList.add(bindDevice);
			}
		} catch (Exception e) {
			// If reading any row throws, the loop stops and the devices already added are still
			// returned.
			e.printStackTrace();
		} finally {
			// The permit is released before the cursor is closed; cursor is still null when
			// rawQuery itself threw.
			releaseLock();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return bindDeviceList;
	}

	/**
	 * 获取已经绑定的设备信息,和getBindDeviceInfos方法不同的是它获取的是单个数据
	 * 
	 * @param userId
	 *            用户的ID
	 * @param deviceId真实的设备ID
	 * @return BindDeviceInfo 查询到的设备信息
	 */
	public BindDeviceInfo getBindDeviceInfo(int userId, int deviceId) {
		BindDeviceInfo bindDevice = null;
		Cursor cursor = null;
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_USER_ID + " = ? AND " + COLUMN_NAME_DEVICE_ID
				+ " = ?";
		try {
			acquireLock();
			cursor = database.rawQuery(sql, new String[] {
					String.valueOf(userId), String.valueOf(deviceId) });
			// Each matching row overwrites bindDevice, so with duplicate user and device pairs the
			// last row read is returned; with no match the result stays null.
			while (cursor.moveToNext()) {
				bindDevice = new BindDeviceInfo();
				bindDevice.setUserId(userId);
				bindDevice.setDeviceId(cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_DEVICE_ID)));
				bindDevice.setDeviceName(cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DEVICE_NAME)));
				bindDevice.setDeviceDesc(cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DEVICE_DESC)));
				bindDevice.setUuidOrSn(cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DEVICE_UUID_OR_SN)));
				bindDevice.setMesureType(cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_MESURE_TYPE)));
				bindDevice.setOwner(cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_IS_NOT_OWNER)));
				bindDevice.setBindDt(cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_BIND_DT)));
				bindDevice
						.setMac(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_MAC)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return bindDevice;
	}
}
