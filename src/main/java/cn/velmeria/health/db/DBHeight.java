/*
 * Stores and reads users' height records in the t_user_height table of a SQLite database that the
 * caller supplies. A static method declares the table's columns; instances then add, delete and
 * read rows, mapping HeightInfo fields to columns and back. Each instance method holds a
 * one-permit semaphore while it works on the database, so calls on one instance run one at a time,
 * though separate instances each have their own semaphore. Exceptions are printed and swallowed,
 * so writes stop where they failed and reads return what they had collected, an empty list or
 * null.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBHeight {
	private static final String tableName = "t_user_height";
	private static final String seqIdColumn = "seqid";
	private static final String userIdColumn = "user_id";
	private static final String heightColumn = "height";
	private static final String colorValuePerColumn = "color_value_per";
	private static final String colorValueColumn = "color_value";
	private static final String rangeDescColumn = "range_desc";
	private static final String valueDescColumn = "value_desc";
	private static final String insertDtColumn = "insert_dt";

	/**
	 * One permit means at most one holder at a time; it is shared by every method of this instance
	 * but not across instances.
	 */
	private Semaphore lock = new Semaphore(1);

	private SQLiteDatabase database;

	public DBHeight(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Maps each column name to its SQL type string and passes seqid separately as an
	 * autoincrementing integer primary key; user_id and insert_dt are what the lookup and delete
	 * methods below match on.
	 */
	public static void createHeightTable(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put(userIdColumn, "integer");
		values.put(heightColumn, "smallint");
		values.put(colorValuePerColumn, "text");
		values.put(colorValueColumn, "text");
		values.put(rangeDescColumn, "text");
		values.put(valueDescColumn, "text");
		values.put(insertDtColumn, "integer");
		DatabaseUtil.createTable(database, tableName, values, seqIdColumn
				+ " integer primary key autoincrement");
	}

	/**
	 * Blocks until the permit is free. If the wait is interrupted, it still takes the permit
	 * without interruption and then sets the thread's interrupt flag again so callers can see it,
	 * so it returns true holding the permit on both paths.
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

	/**
	 * Semaphore permits are not tied to a thread, so each method pairs one release in finally with
	 * its one acquire; an extra release would let two callers in at once.
	 */
	private void releaseLock() {
		lock.release();
	}

	/**
	 * 添加身高记录
	 * 
	 * @param infos
	 */
	public void addHeightInfosToDB(ArrayList<HeightInfo> infos) {
		// Inserts each item as its own row with no duplicate check and no transaction, so an
		// exception partway stops the loop and leaves earlier rows in place; shortDesc goes into
		// value_desc.
		try {
			acquireLock();
			for (int index = 0; index < infos.size(); index++) {
				ContentValues values = new ContentValues();
				HeightInfo info = infos.get(index);
				values.put(userIdColumn, info.getUserId());
				values.put(heightColumn, info.getHeight());
				values.put(colorValuePerColumn, info.getColorValuePer());
				values.put(colorValueColumn, info.getColorValue());
				values.put(rangeDescColumn, info.getRangeDesc());
				values.put(valueDescColumn, info.getShortDesc());
				values.put(insertDtColumn, info.getInsertDt());
				database.insert(tableName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 添加身高记录，已存在相同插入时间的记录时不添加
	 * 
	 * @param info
	 */
	public void addHeightInfoToDB(HeightInfo info) {
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database
					.rawQuery("SELECT * FROM " + tableName + " WHERE "
							+ userIdColumn + " = ? AND " + insertDtColumn
							+ " = ?", new String[] {
							String.valueOf(info.getUserId()),
							String.valueOf(info.getInsertDt()) });
			// A row with this user_id and insert_dt already exists, e.g. user 7 saving insert_dt
			// 1000 a second time; returning here still runs finally, which releases the lock and
			// closes the cursor.
			if (cursor.getCount() > 0) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put(userIdColumn, info.getUserId());
			values.put(heightColumn, info.getHeight());
			values.put(colorValuePerColumn, info.getColorValuePer());
			values.put(colorValueColumn, info.getColorValue());
			values.put(rangeDescColumn, info.getRangeDesc());
			values.put(valueDescColumn, info.getShortDesc());
			values.put(insertDtColumn, info.getInsertDt());
			database.insert(tableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 删除一个用户所有的身高信息
	 * 
	 * @param userId
	 */
	public void delHeightInfoByUserId(int userId) {
		try {
			acquireLock();
			database.delete(tableName, userIdColumn + "=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 删除全部的上传的数据
	 * 
	 * @param userId
	 */
	public void delUploadedHeight(int userId) {
		try {
			acquireLock();
			// Deletes only this user's rows that match color_value > 0; a row whose color_value is
			// null does not match and is kept.
			database.delete(tableName, userIdColumn + "=" + userId + " AND "
					+ colorValueColumn + " > 0", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 删除指定用户的一条数据
	 * 
	 * @param userId
	 * @param insertDt
	 */
	public void delHeight(int userId, long insertDt) {
		try {
			acquireLock();
			// Removes every row of this user whose insert_dt equals the given value exactly.
			database.delete(tableName, userIdColumn + "=" + userId + " AND "
					+ insertDtColumn + "=" + insertDt, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * 获取当前用户的所有身高记录
	 * 
	 * @param userId
	 */
	public ArrayList<HeightInfo> getAllRecords(int userId) {
		return getAllRecords(userId, "", false);
	}

	/**
	 * 根据排序规则获取当前用户的所有身高记录
	 * 
	 * @param userId
	 *            用户ID
	 * @param orderFiled
	 *            排序字段
	 * @param desc
	 *            是否逆序
	 */
	public ArrayList<HeightInfo> getAllRecords(int userId, String orderFiled,
			boolean desc) {
		ArrayList<HeightInfo> allRecords = new ArrayList<HeightInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			// The order clause is the field name, plus " DESC" when desc is true, e.g.
			// ("insert_dt", true) gives insert_dt DESC; orderFiled goes into the SQL unchanged, so
			// it has to be a column of this table.
			cursor = database.query(tableName, null, userIdColumn + "="
					+ userId, null, null, null, orderFiled + (desc ? " DESC" : ""));
			while (cursor.moveToNext()) {
				HeightInfo info = new HeightInfo();
				info.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
				info.setHeight(cursor.getInt(cursor.getColumnIndex(heightColumn)));
				info.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
				info.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
				info.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
				info.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
				info.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
				allRecords.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return allRecords;
	}

	/**
	 * 获取用户插入时间最晚的一条身高记录
	 * 
	 * @param userId
	 */
	public HeightInfo getLastHeightInfo(int userId) {
		HeightInfo info = null;
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE "
					+ userIdColumn + " = ? ORDER BY " + insertDtColumn
					+ " ASC", new String[] { String.valueOf(userId) });
			// Rows arrive oldest first and info is replaced on every row, so the last row read,
			// the one with the largest insert_dt, is returned; e.g. rows at 100, 200 and 300
			// return the one at 300, and with no rows the result is null.
			while (cursor.moveToNext()) {
				info = new HeightInfo();
				info.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
				info.setHeight(cursor.getInt(cursor.getColumnIndex(heightColumn)));
				info.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
				info.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
				info.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
				info.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
				info.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * 根据插入时间获取身高信息
	 * 
	 * @param userId
	 * @param insertDt
	 */
	public HeightInfo getHeightInfoByInsertDt(int userId, long insertDt) {
		HeightInfo info = null;
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE "
					+ userIdColumn + " = ? AND " + insertDtColumn + " = ?",
					new String[] { String.valueOf(userId),
							String.valueOf(insertDt) });
			// If several rows share this user and insert_dt, the last one read is returned; if
			// none match, the result is null.
			while (cursor.moveToNext()) {
				info = new HeightInfo();
				info.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
				info.setHeight(cursor.getInt(cursor.getColumnIndex(heightColumn)));
				info.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
				info.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
				info.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
				info.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
				info.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return info;
	}
}
