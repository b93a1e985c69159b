/*
 * Stores users' blood-sugar readings in one SQLite table and reads them back as BloodSugarInfo
 * objects. A static method builds the table, and each instance wraps one open database and takes a
 * single-permit semaphore around every insert, delete, query and update, so calls on that instance
 * run one at a time. A single reading is identified by user_id plus the insert_dt timestamp, which
 * the single add, targeted delete, lookup and both update methods all match on. Each method
 * catches and prints its own exceptions, so callers get an empty list, null or no change instead
 * of an error.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBBloodSugar {

	public static final String TABLE_NAME = "t_user_blood_sugar";//数据表名

    private static final String COLUMN_SEQID = "seqid";				//列:id
    private static final String COLUMN_USER_ID = "user_id";  		//列:用户id
    private static final String COLUMN_SUGAR_VALUE = "sugar_value"; //列:血糖值
    private static final String COLUMN_USER_STATE = "user_state";	//列:用户状态
    private static final String COLUMN_RANGE_DESC = "range_desc";	//列:范围名称
    private static final String COLUMN_COLOR_VALUE_PER = "color_value_per";	//列:颜色值查看百分比
    private static final String COLUMN_COLOR_VALUE = "color_value";	//列:显示颜色
    private static final String COLUMN_VALUE_DESC = "value_desc";	//列：血糖说明
    private static final String COLUMN_INSERT_DT = "insert_dt";		//列:入库时间戳
    public static final String COLUMN_NAME_IS_TAKE_MEDICINE = "is_take_medicine";//列:吃药状态
    
	private SQLiteDatabase database;			//数据库引用
	/**
	 * One permit means at most one method of this instance works on the table at once; a second
	 * DBBloodSugar built on the same database has its own semaphore and is not held back by this
	 * one.
	 */
	private Semaphore lock = new Semaphore(1);  //表操作互斥锁
	
	/**
	 * 构造函数
	 * @param database	当前使用的数据库对象
	 */
	public DBBloodSugar(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * 创建血糖表
	 * @param database	当前使用的数据库对象
	 */
	public static void createBloodsugarTable(SQLiteDatabase database) {  
		// Maps each column name to its SQL type; seqid is left out because its key clause is
		// passed separately below.
		ContentValues columns = new ContentValues();
		columns.put(COLUMN_USER_ID, "integer");
		columns.put(COLUMN_SUGAR_VALUE, "text");
		columns.put(COLUMN_USER_STATE, "text");
		columns.put(COLUMN_RANGE_DESC, "text");
		columns.put(COLUMN_COLOR_VALUE, "text");
		columns.put(COLUMN_VALUE_DESC, "text");
		columns.put(COLUMN_INSERT_DT, "integer");
		columns.put(COLUMN_COLOR_VALUE_PER, "integer");
		columns.put(COLUMN_NAME_IS_TAKE_MEDICINE, "integer");
		// seqid is the auto-incremented primary key, so every inserted row gets its own id even
		// when user_id and insert_dt repeat.
		String pkstr = COLUMN_SEQID + "  integer primary key autoincrement" ;
		DatabaseUtil.createTable(database, DBBloodSugar.TABLE_NAME, columns, pkstr);
	}

	/**
	 * 获取锁
	 * @return true:成功获取锁，false:失败
	 */
	private boolean acquireLock() {
		// Returns true on both paths and always ends holding the permit, which lets every caller
		// release it unconditionally in finally.
		try {
			lock.acquire();
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			// On interrupt it still waits for the permit, now without interruption, then sets the
			// interrupt flag again so the thread's interrupted state is not lost.
			lock.acquireUninterruptibly();
			Thread.currentThread().interrupt();
			return true;
		}	
	}
	
	/**
	 * 释放锁
	 */
	private void releaseLock() {
		// Must run exactly once per acquireLock; an extra release would lift the semaphore above
		// one permit and let two methods run together.
		lock.release();
	}
	
	/**
	 * 批量添加血糖记录到数据库
	 * @param bloodsugarList	数据队列
	 */
	public void addBloodsugarsToDB(ArrayList<BloodSugarInfo> bloodsugarList) {
		// Each item becomes its own row, with no transaction and no duplicate check; if an insert
		// throws, rows already written stay and the rest are skipped. An empty list writes
		// nothing.
		try {
			acquireLock();
			for (int i = 0; i < bloodsugarList.size(); i++) {
				ContentValues columns = new ContentValues();
				BloodSugarInfo itemBloodSugarInfo = bloodsugarList.get(i);
				columns.put(COLUMN_USER_ID, itemBloodSugarInfo.getUserId());
				columns.put(COLUMN_SUGAR_VALUE, itemBloodSugarInfo.getSugarValue());
				columns.put(COLUMN_USER_STATE, itemBloodSugarInfo.getUserState());
				columns.put(COLUMN_RANGE_DESC, itemBloodSugarInfo.getRangeDesc());
				columns.put(COLUMN_COLOR_VALUE_PER, itemBloodSugarInfo.getColorValuePer());
				columns.put(COLUMN_COLOR_VALUE, itemBloodSugarInfo.getColorValue());
				columns.put(COLUMN_VALUE_DESC, itemBloodSugarInfo.getShortDesc());
				columns.put(COLUMN_INSERT_DT, itemBloodSugarInfo.getInsertDt());
				columns.put(COLUMN_NAME_IS_TAKE_MEDICINE, itemBloodSugarInfo.getIsMedication());
				database.insert(TABLE_NAME, null, columns);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 添加血糖到数据库，先删除同一用户同一时间戳的旧记录
	 * @param bloodSugarInfo	血糖数据对象
	 */
	public void addBloodsugarToDB(BloodSugarInfo bloodSugarInfo) {
		Cursor cursor = null;
		try {
			acquireLock();
			// Removes any row with the same user_id and insert_dt first, so repeated calls for one
			// reading leave a single row holding the newest values. Delete and insert share one
			// lock hold, so no other call on this instance runs between them.
			database.delete(TABLE_NAME, COLUMN_USER_ID +" = ? AND "+ COLUMN_INSERT_DT + " = ?", new String[]{String.valueOf(bloodSugarInfo.getUserId()), String.valueOf(bloodSugarInfo.getInsertDt())});
			ContentValues columns = new ContentValues();
			columns.put(COLUMN_USER_ID, bloodSugarInfo.getUserId());
			columns.put(COLUMN_SUGAR_VALUE, bloodSugarInfo.getSugarValue());
			columns.put(COLUMN_USER_STATE, bloodSugarInfo.getUserState());
			columns.put(COLUMN_RANGE_DESC, bloodSugarInfo.getRangeDesc());
			columns.put(COLUMN_COLOR_VALUE, bloodSugarInfo.getColorValue());
			columns.put(COLUMN_COLOR_VALUE_PER, bloodSugarInfo.getColorValuePer());
			columns.put(COLUMN_VALUE_DESC, bloodSugarInfo.getShortDesc());
			columns.put(COLUMN_INSERT_DT, bloodSugarInfo.getInsertDt());
			columns.put(COLUMN_NAME_IS_TAKE_MEDICINE, bloodSugarInfo.getIsMedication());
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
	 * 删除数据库中血糖历史数据
	 * @param userId	用户id
	 */
	public void delBloodSugar(int userId) {
		try {
			acquireLock();
			// Removes every reading of the user; the int id is joined straight into the where
			// clause, so userId 7 gives user_id=7.
			database.delete(TABLE_NAME, COLUMN_USER_ID + "=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 删除已经上传到服务器的血糖数据
	 * @param userId		用户id
	 */
	public void delUploadedBloodSugar(int userId) {
		try {
			acquireLock();
			// Removes only the user's rows whose color_value compares greater than 0; rows at 0 or
			// below stay.
			database.delete(TABLE_NAME, COLUMN_USER_ID + "=" + userId + " AND " + COLUMN_COLOR_VALUE + " > 0", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 删除数据库中特定条件下血糖历史数据
	 * @param userId		用户id
	 * @param insertDt	插入时间戳
	 */
	public void delBloodSugar(int userId, long insertDt) {
		try {
			acquireLock();
			// Both numbers are joined into the clause, e.g. userId 7 and insertDt 1000 give
			// user_id=7 AND insert_dt=1000; every matching row is removed.
			database.delete(TABLE_NAME, COLUMN_USER_ID + "=" + userId + " AND " + COLUMN_INSERT_DT + "=" + insertDt, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 查询数据库中指定用户所有血糖数据，不指定排序
	 * @param userId		用户id
	 * @return		血糖队列
	 */
	public ArrayList<BloodSugarInfo> getAllRecords(int userId) {
		// An empty orderBy with desc false adds no ORDER BY, so rows arrive in whatever order
		// SQLite returns them.
		return getAllRecords(userId, "", false);
	}
	
	/**
	 * 查询数据库中指定用户所有血糖数据
	 * @param userId		用户id
	 * @param orderBy	排序依据
	 * @param desc		是否倒叙
	 * @return		血糖队列
	 */
	public ArrayList<BloodSugarInfo> getAllRecords(int userId, String orderBy, boolean desc) {
		ArrayList<BloodSugarInfo> allData = new ArrayList<BloodSugarInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			// The sort clause is orderBy plus an optional suffix: orderBy insert_dt with desc true
			// becomes insert_dt DESC. orderBy is placed into the SQL exactly as given.
			cursor = database.query(TABLE_NAME, null, COLUMN_USER_ID + "=" + userId, null, null, null, orderBy + (desc?" DESC":""));
			
			while (cursor.moveToNext()) {
				BloodSugarInfo itembloodSugarInfo = new BloodSugarInfo();
				// user_state and sugar_value are declared text but read as int and float here, so
				// the cursor converts the stored values to numbers.
				itembloodSugarInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
				itembloodSugarInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_DT)));
				itembloodSugarInfo.setUserState(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_STATE)));
				itembloodSugarInfo.setSugarValue(cursor.getFloat(cursor.getColumnIndex(COLUMN_SUGAR_VALUE)));
				itembloodSugarInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR_VALUE)));
				itembloodSugarInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_VALUE_DESC)));
				itembloodSugarInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_RANGE_DESC)));
				itembloodSugarInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				itembloodSugarInfo.setIsMedication(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_TAKE_MEDICINE)));
				allData.add(itembloodSugarInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The permit is released before the cursor closes; if an exception stops the loop, the
			// returned list holds the rows read so far.
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
		}
		return allData;	
	}
	
	/**
	 * 获取最新的血糖数据（按时间升序遍历，保留最后一条）
	 * @param userId		用户id
	 * @return		血糖数据对象
	 */
	public BloodSugarInfo getLatestBloodSugarInfo(int userId) {
		Cursor cursor = null;
		BloodSugarInfo itemBloodSugarInfo = null;
		try {
			acquireLock();
			// Ascending insert_dt order makes the loop's final row the newest reading.
			String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_USER_ID + " = ? ORDER BY " + COLUMN_INSERT_DT + " ASC";
			cursor = database.rawQuery(SQL, new String[]{String.valueOf(userId)});
			// Each row replaces the previous object, so only the row with the largest insert_dt
			// survives; with insert_dt 100 and 250 the 250 reading is returned. Equal timestamps
			// get no tie-break.
			while (cursor.moveToNext()) {
				itemBloodSugarInfo = new BloodSugarInfo();
				itemBloodSugarInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
				itemBloodSugarInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_DT)));
				itemBloodSugarInfo.setUserState(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_STATE)));
				itemBloodSugarInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR_VALUE)));
				itemBloodSugarInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_VALUE_DESC)));
				itemBloodSugarInfo.setSugarValue(cursor.getFloat(cursor.getColumnIndex(COLUMN_SUGAR_VALUE)));
				itemBloodSugarInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_RANGE_DESC)));
				itemBloodSugarInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				itemBloodSugarInfo.setIsMedication(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_TAKE_MEDICINE)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
		}
		// null when the user has no rows or the query failed before any row was read.
		return itemBloodSugarInfo;	
	}
	
	/**
	 * 根据插入时间戳获取血糖对象
	 * @param userId		用户id
	 * @param timestamp		时间戳
	 * @return		血糖对象
	 */
	public BloodSugarInfo getBSInfoByInsertDt(int userId, long timestamp) {
		Cursor cursor = null;
		BloodSugarInfo itemBloodSugarInfo = null;
		try {
			acquireLock();
			String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_USER_ID + " = ? AND " + COLUMN_INSERT_DT + " = ?";
			cursor = database.rawQuery(SQL,new String[]{String.valueOf(userId), String.valueOf(timestamp)});
			// If several rows share the user and timestamp, the last one the cursor yields is
			// returned; no match gives null.
			while (cursor.moveToNext()) {
				itemBloodSugarInfo = new BloodSugarInfo();
				itemBloodSugarInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
				itemBloodSugarInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_DT)));
				itemBloodSugarInfo.setUserState(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_STATE)));
				itemBloodSugarInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR_VALUE)));
				itemBloodSugarInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_VALUE_DESC)));
				itemBloodSugarInfo.setSugarValue(cursor.getFloat(cursor.getColumnIndex(COLUMN_SUGAR_VALUE)));
				itemBloodSugarInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_RANGE_DESC)));
				itemBloodSugarInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				itemBloodSugarInfo.setIsMedication(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_TAKE_MEDICINE)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
		}
		return itemBloodSugarInfo;	
	}
	
	/**
	 * 更新血糖吃药状态
	 * @param userId		用户id
	 * @param insertDt	插入时间戳
	 * @param medicationState		吃药状态
	 */
	public void updateMedicationState(int userId, long insertDt, int medicationState) {
		try {
			acquireLock();
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_IS_TAKE_MEDICINE, medicationState);
			// Sets is_take_medicine on every row matching user and timestamp; when none match,
			// nothing changes and nothing is reported.
			database.update(TABLE_NAME, values, COLUMN_USER_ID + " = ? AND " + COLUMN_INSERT_DT + " = ?", new String[]{String.valueOf(userId), String.valueOf(insertDt)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 更新血糖用户状态
	 * @param userId		用户id
	 * @param insertDt	插入时间戳
	 * @param userState	用户状态
	 */
	public void updateUserState(int userId, long insertDt, int userState) {
		try {
			acquireLock();
			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_STATE, userState);
			// Matches rows the same way as updateMedicationState and writes the int into the
			// text-typed user_state column.
			database.update(TABLE_NAME, values, COLUMN_USER_ID + " = ? AND " + COLUMN_INSERT_DT + " = ?", new String[]{String.valueOf(userId), String.valueOf(insertDt)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
}
