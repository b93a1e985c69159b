/*
 * Keeps users' bone-density readings in one SQLite table and turns its rows into BoneInfo objects.
 * A static method builds the table, and each instance wraps one open database, taking a
 * single-permit semaphore around every insert, delete and query so they run one at a time on that
 * instance. A single reading is identified by user_id plus insert_dt; here a single add keeps an
 * existing row and drops the new one. Exceptions are caught and printed inside each method,
 * leaving callers an empty list, null or no change.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBBone {

	private static final String TABLE_NAME = "t_user_bone";			//数据表名
	
	private static final String COLUMN_SEQID = "seqid";				//列:id
    private static final String COLUMN_USER_ID = "user_id";			//列:用户ID
    private static final String COLUMN_BONE_VALUE = "bone_value";	//列:骨密度
    private static final String COLUMN_COLOR_VALUE_PER = "color_value_per";	//列:范围取值百分比
    private static final String COLUMN_SHORT_DESC = "short_desc";	//列:骨密度说明
    private static final String COLUMN_RANGE_DESC = "range_desc";	//列:范围名称
    private static final String COLUMN_COLOR_VALUE = "color_value";	//列:显示颜色
    private static final String COLUMN_INSERT_DT = "insert_dt";		//列:入库时间戳
    
    private SQLiteDatabase database;			//数据库引用
	private Semaphore lock = new Semaphore(1);  //表操作互斥锁
	
	/**
	 * 构造函数
	 * @param database	当前使用的数据库对象
	 */
	public DBBone(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * 创建骨密度表
	 * @param database	当前使用的数据库对象
	 */
	public static void createBoneTable(SQLiteDatabase database) {
		// color_value_per is typed text and insert_dt bigint; bigint contains INT, so SQLite gives
		// that column integer affinity and the long timestamps stay numeric.
		ContentValues columns = new ContentValues();
		columns.put(COLUMN_USER_ID,"integer");
		columns.put(COLUMN_BONE_VALUE, "text");
		columns.put(COLUMN_COLOR_VALUE_PER, "text");
		columns.put(COLUMN_RANGE_DESC, "text");
		columns.put(COLUMN_COLOR_VALUE, "text");
		columns.put(COLUMN_SHORT_DESC, "text");
		columns.put(COLUMN_INSERT_DT, "bigint");
		// seqid is the auto-incremented primary key, so rows stay distinct even when user_id and
		// insert_dt repeat.
		String pkstr = COLUMN_SEQID + " integer primary key autoincrement";
		DatabaseUtil.createTable(database, DBBone.TABLE_NAME, columns, pkstr);
	}
	
	/**
	 * 获取锁
	 * @return true:成功获取锁，false:失败
	 */
	private boolean acquireLock() {
		// Returns true on both paths and always ends holding the permit, so each caller can
		// release it in finally without checking.
		try {
			lock.acquire();
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Keeps waiting for the permit without interruption, then sets the interrupt flag
			// again so the caller's thread still sees the interrupt.
			lock.acquireUninterruptibly();
			Thread.currentThread().interrupt();
			return true;
		}	
	}
	
	/**
	 * 释放锁
	 */
	private void releaseLock() {
		// One release per acquireLock; an extra one would let two methods on this instance run at
		// the same time.
		lock.release();
	}
	
	/**
	 * 批量添加骨密度记录到数据库
	 * @param boneInfos		骨密度数据队列
	 */
	public void addBoneInfosToDB(ArrayList<BoneInfo> boneInfos) {
		// Inserts every item as a separate row with no transaction and no duplicate check; rows
		// written before an exception stay, later ones are skipped.
		try {
			acquireLock();
			for (int i = 0; i < boneInfos.size(); i++) {
				ContentValues columns = new ContentValues();
				BoneInfo itemBoneInfo = boneInfos.get(i);
				columns.put(COLUMN_USER_ID, itemBoneInfo.getUserId());
				columns.put(COLUMN_BONE_VALUE, itemBoneInfo.getBoneValue());
				columns.put(COLUMN_COLOR_VALUE_PER, itemBoneInfo.getColorValuePer());
				columns.put(COLUMN_RANGE_DESC, itemBoneInfo.getRangeDesc());
				columns.put(COLUMN_COLOR_VALUE, itemBoneInfo.getColorValue());
				columns.put(COLUMN_SHORT_DESC, itemBoneInfo.getShortDesc());
				columns.put(COLUMN_INSERT_DT, itemBoneInfo.getInsertDt());
				database.insert(TABLE_NAME, null, columns);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 添加骨密度数据到数据库，同一用户同一时间戳已存在时不添加
	 * @param boneInfo		骨密度数据对象
	 */
	public void addBoneInfoToDB(BoneInfo boneInfo) {
		Cursor cursor = null;
		try {
			acquireLock();
			String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_USER_ID + " = ? AND " + COLUMN_INSERT_DT + " = ?";
			cursor = database.rawQuery(SQL,new String[]{String.valueOf(boneInfo.getUserId()), String.valueOf(boneInfo.getInsertDt())});
			// A row already stored for this user and timestamp wins and the new values are
			// dropped; the early return still runs finally, so the permit is released and the
			// cursor closed.
			if(cursor.getCount()>0){
				return;
			}
			ContentValues columns = new ContentValues();
			columns.put(COLUMN_USER_ID, boneInfo.getUserId());
			columns.put(COLUMN_BONE_VALUE, boneInfo.getBoneValue());
			columns.put(COLUMN_COLOR_VALUE_PER, boneInfo.getColorValuePer());
			columns.put(COLUMN_RANGE_DESC, boneInfo.getRangeDesc());
			columns.put(COLUMN_COLOR_VALUE, boneInfo.getColorValue());
			columns.put(COLUMN_SHORT_DESC, boneInfo.getShortDesc());
			columns.put(COLUMN_INSERT_DT, boneInfo.getInsertDt());
			database.insert(TABLE_NAME, null, columns);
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
	 * 删除已经上传的骨密度数据
	 * @param userId		用户id
	 */
	public void delUploadedBone(int userId) {
		try {
			acquireLock();
			// Removes only the user's rows whose color_value compares greater than 0.
			database.delete(TABLE_NAME, COLUMN_USER_ID + "=" + userId + " AND " + COLUMN_COLOR_VALUE + " > 0", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 删除所有骨密度
	 * @param userId		用户id
	 */
	public void delAllBoneInfo(int userId) {
		try {
			acquireLock();
			// Removes every bone reading of the user; userId 7 becomes the clause user_id=7.
			database.delete(TABLE_NAME, COLUMN_USER_ID + "=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 删除本地特定时间的骨密度记录
	 * @param userId		用户id
	 * @param insertDt	添加时间戳
	 */
	public void delBone(int userId, long insertDt) {
		try {
			acquireLock();
			// userId 7 and insertDt 1000 give user_id=7 AND insert_dt=1000; every matching row
			// goes.
			database.delete(TABLE_NAME, COLUMN_USER_ID + "=" + userId + " AND " + COLUMN_INSERT_DT + "=" + insertDt, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 获取所有骨密度数据记录，不指定排序
	 * @param userId	用户id
	 * @return			骨密度队列
	 */
	public ArrayList<BoneInfo> getAllRecords(int userId) {
		// An empty orderBy with desc false adds no ORDER BY, leaving the row order to SQLite.
		return getAllRecords(userId, "", false);
	}
	
	/**
	 * 获取所有骨密度数据记录
	 * @param userId		用户id
	 * @param orderBy	排序规则
	 * @param desc		是否倒序
	 * @return			骨密度队列
	 */
	public ArrayList<BoneInfo> getAllRecords(int userId, String orderBy, boolean desc) {
		ArrayList<BoneInfo> allData = new ArrayList<BoneInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			// The filter rides inside the table argument with a null selection, so for userId 5
			// and orderBy insert_dt with desc true the built query is SELECT * FROM t_user_bone
			// WHERE user_id = 5 ORDER BY insert_dt DESC.
			cursor = database.query(TABLE_NAME + "  WHERE  " + COLUMN_USER_ID + " = " + userId, null, null, null, null, null, orderBy + (desc?" DESC":""));
			while (cursor.moveToNext()) {
				BoneInfo itemBoneInfo = new BoneInfo();
				itemBoneInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
				// bone_value and color_value_per are declared text and read as floats, so the
				// cursor converts each stored value to a number.
				itemBoneInfo.setBoneValue(cursor.getFloat(cursor.getColumnIndex(COLUMN_BONE_VALUE)));
				itemBoneInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR_VALUE)));
				itemBoneInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				itemBoneInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_RANGE_DESC)));
				itemBoneInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_DESC)));
				itemBoneInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_DT)));
				allData.add(itemBoneInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The permit is released before the cursor closes; after a mid-loop exception the list
			// keeps the rows already read.
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
		}
		return allData;	
	}
	
	
	/**
	 * 获取最新的骨密度数据（按时间升序遍历，保留最后一条）
	 * @param userId	用户id
	 * @return			骨密度数据对象
	 */
	public BoneInfo getLatestBoneInfo(int userId) {
		Cursor cursor = null;
		BoneInfo itemBoneInfo = null;
		try {
			acquireLock();
			// Ascending insert_dt order makes the final row read the newest reading.
			String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_USER_ID + " = ? ORDER BY " + COLUMN_INSERT_DT + " ASC";
			cursor = database.rawQuery(SQL,new String[]{String.valueOf(userId)});
			// Each row overwrites the previous object, so only the largest insert_dt remains; rows
			// at 100 and 250 yield the 250 one.
			while (cursor.moveToNext()) {
				itemBoneInfo = new BoneInfo();
				itemBoneInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
				itemBoneInfo.setBoneValue(cursor.getFloat(cursor.getColumnIndex(COLUMN_BONE_VALUE)));
				itemBoneInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR_VALUE)));
				itemBoneInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				itemBoneInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_RANGE_DESC)));
				itemBoneInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_DESC)));
				itemBoneInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_DT)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
		}
		// null when the user has no bone rows or the query failed before a row was read.
		return itemBoneInfo;
	}
	
	/**
	 * 获取指定骨密度数据
	 * @param userId		用户id
	 * @param timestamp	添加时间戳
	 * @return			骨密度数据对象
	 */
	public BoneInfo getBoneInfoByInsertDt(int userId, long timestamp) {
		Cursor cursor = null;
		BoneInfo itemBoneInfo = null;
		try {
			acquireLock();
			String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_USER_ID + " = ? AND " + COLUMN_INSERT_DT + " = ?";
			cursor = database.rawQuery(SQL,new String[]{String.valueOf(userId), String.valueOf(timestamp)});
			// If several rows match, the last one the cursor yields is kept; none leaves the
			// result null.
			while (cursor.moveToNext()) {
				itemBoneInfo = new BoneInfo();
				itemBoneInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
				itemBoneInfo.setBoneValue(cursor.getFloat(cursor.getColumnIndex(COLUMN_BONE_VALUE)));
				itemBoneInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR_VALUE)));
				itemBoneInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				itemBoneInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_RANGE_DESC)));
				itemBoneInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_DESC)));
				itemBoneInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_DT)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
		}
		return itemBoneInfo;
	}
}
