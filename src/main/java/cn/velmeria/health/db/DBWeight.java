/*
 * Stores and reads weight records in t_user_weight, one row per WeightInfo holding weight, bone
 * mass, water rate, visceral fat, fat rate and display fields, keyed by user id and insert_dt. The
 * static createWeightTable declares the schema. Each public instance method works on the
 * constructor's database while holding this instance's one-permit semaphore, taken before the SQL
 * and returned in finally. Exceptions in those methods are printed and swallowed, so callers
 * cannot tell a failed write, and reads give back whatever was collected before the error.
 * addWeightInfoToDB skips a record whose user id and insert_dt already exist, while
 * addWeightInfosToDB inserts without checking.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBWeight {
	private final static String TABLE_NAME = "t_user_weight";

	private static final String COLUMN_SEQID = "seqid";
	private static final String COLUMN_USER_ID = "user_id";
	private static final String COLUMN_WEIGHT = "weight";
	private static final String COLUMN_BONE_MASS = "bone_mass";
	private static final String COLUMN_WATER_RATE = "water_rate";
	private static final String COLUMN_VISCERAL_FAT = "visceral_fat";
	private static final String COLUMN_FAT_RATE = "fat_rate";
	private static final String COLUMN_COLOR_VALUE_PER = "color_value_per";
	private static final String COLUMN_COLOR_VALUE = "color_value";
	private static final String COLUMN_RANGE_DESC = "range_desc";
	private static final String COLUMN_VALUE_DESC = "value_desc";
	private static final String COLUMN_INSERT_DT = "insert_dt";

	/**
	 * One permit, so only one method of this instance touches the database at a time; separate
	 * DBWeight instances each have their own semaphore and do not wait for one another.
	 */
	private Semaphore semaphore = new Semaphore(1);

	private SQLiteDatabase database;

	/**
	 * The database is kept and used as given; this class never opens or closes it.
	 */
	public DBWeight(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Declares eleven columns as name-to-type pairs for DatabaseUtil.createTable, with seqid
	 * defined only through the last argument. The body values are declared text and
	 * color_value_per is declared smallint.
	 */
	public static void createWeightTable(SQLiteDatabase db) {
		ContentValues columns = new ContentValues();
		columns.put(COLUMN_USER_ID, "integer");
		columns.put(COLUMN_WEIGHT, "text");
		columns.put(COLUMN_BONE_MASS, "text");
		columns.put(COLUMN_WATER_RATE, "text");
		columns.put(COLUMN_VISCERAL_FAT, "text");
		columns.put(COLUMN_FAT_RATE, "text");
		columns.put(COLUMN_COLOR_VALUE_PER, "smallint");
		columns.put(COLUMN_COLOR_VALUE, "text");
		columns.put(COLUMN_RANGE_DESC, "text");
		columns.put(COLUMN_VALUE_DESC, "text");
		columns.put(COLUMN_INSERT_DT, "integer");
		DatabaseUtil.createTable(db, TABLE_NAME, columns, COLUMN_SEQID
				+ "  integer primary key autoincrement");
	}

	/**
	 * Returns true only once the permit is held. An interrupt while waiting prints the trace, then
	 * the wait goes on until the permit is held and the interrupt status is restored.
	 */
	private boolean acquireLock() {
		boolean acquireResult = false;
		try {
			semaphore.acquire();
			acquireResult = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			semaphore.acquireUninterruptibly();
			acquireResult = true;
			Thread.currentThread().interrupt();
		}
		return acquireResult;
	}

	/**
	 * Pairs with one acquireLock; every public method calls it in finally, so the permit comes
	 * back even after an exception or an early return.
	 */
	private void releaseLock() {
		semaphore.release();
	}

	/**
	 * Inserts every list item as a separate row, with no duplicate check and no transaction around
	 * the loop. If an element is null or an insert throws, the loop stops, the rows already
	 * inserted stay, and the error is only printed.
	 */
	public void addWeightInfosToDB(ArrayList<WeightInfo> infos) {
		try {
			acquireLock();
			for (int i = 0; i < infos.size(); i++) {
				ContentValues data = new ContentValues();
				WeightInfo info = infos.get(i);
				data.put(COLUMN_USER_ID, info.getUserId());
				data.put(COLUMN_WEIGHT, info.getWeight());
				data.put(COLUMN_BONE_MASS, info.getBoneMass());
				data.put(COLUMN_WATER_RATE, info.getWaterRate());
				data.put(COLUMN_VISCERAL_FAT, info.getVisceralFat());
				data.put(COLUMN_FAT_RATE, info.getFatRate());
				data.put(COLUMN_COLOR_VALUE_PER, info.getColorValuePer());
				data.put(COLUMN_COLOR_VALUE, info.getColorValue());
				data.put(COLUMN_RANGE_DESC, info.getRangeDesc());
				data.put(COLUMN_VALUE_DESC, info.getShortDesc());
				data.put(COLUMN_INSERT_DT, info.getInsertDt());
				database.insert(TABLE_NAME, null, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	public void addWeightInfoToDB(WeightInfo info) {
		Cursor cursor = null;
		try {
			acquireLock();

			// Checks for an existing row with this user id and insert_dt, both bound as string
			// arguments, before building the insert.
			cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME
					+ " WHERE " + COLUMN_USER_ID + " = ? AND " + COLUMN_INSERT_DT + " = ?", new String[]{String.valueOf(info.getUserId()), String.valueOf(info.getInsertDt())});
            // The early return still passes through finally, so the permit is released and the
            // cursor closed.
            if(cursor.getCount() > 0)
            	return;
            
            ContentValues data = new ContentValues();
            data.put(COLUMN_USER_ID, info.getUserId());
			data.put(COLUMN_WEIGHT, info.getWeight());
			data.put(COLUMN_BONE_MASS, info.getBoneMass());
			data.put(COLUMN_WATER_RATE, info.getWaterRate());
			data.put(COLUMN_VISCERAL_FAT, info.getVisceralFat());
			data.put(COLUMN_FAT_RATE, info.getFatRate());
			data.put(COLUMN_COLOR_VALUE_PER, info.getColorValuePer());
			data.put(COLUMN_COLOR_VALUE, info.getColorValue());
			data.put(COLUMN_RANGE_DESC, info.getRangeDesc());
			data.put(COLUMN_VALUE_DESC, info.getShortDesc());
			data.put(COLUMN_INSERT_DT, info.getInsertDt());
            database.insert(TABLE_NAME, null, data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			releaseLock();
			
            if(cursor != null && !cursor.isClosed())
                cursor.close();			
		}
	}
	
	/**
	 * Deletes only this user's rows whose color_value is greater than zero; for userid 5 the
	 * clause is user_id=5 AND color_value > 0.
	 */
	public void delUploadedWeight(int userid) {
		try {
			acquireLock();
			String where = COLUMN_USER_ID + "=" + userid + " AND " + COLUMN_COLOR_VALUE + " > 0";
			database.delete(TABLE_NAME, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Deletes every row belonging to the user.
	 */
	public void delWeightInfoByUserId(int userId) {
		try {
			acquireLock();
			String where = COLUMN_USER_ID + "=" + userId;
			database.delete(TABLE_NAME, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

	}

	/**
	 * Deletes each row matching both keys; for userId 7 and insertDt 1000 the clause is user_id=7
	 * AND insert_dt=1000.
	 */
	public void delWeight(int userId, long insertDt) {
		try {
			acquireLock();
			String where = COLUMN_USER_ID + "=" + userId + " AND "
					+ COLUMN_INSERT_DT + "=" + insertDt;
			database.delete(TABLE_NAME, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

	}

	/**
	 * Passes an empty order string and a false flag, which together build an empty order clause,
	 * so no ordering is requested.
	 */
	public ArrayList<WeightInfo> getAllRecords(int userId) {
		return getAllRecords(userId, "", false);
	}

	/**
	 * Builds one WeightInfo per row of the user, in cursor order, looking up each column by name.
	 * The returned list is never null: it is empty when no row matches, and partial if reading
	 * stops on an exception.
	 */
	public ArrayList<WeightInfo> getAllRecords(int userId, String orderby,
			boolean asc) {
		ArrayList<WeightInfo> infos = new ArrayList<WeightInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.query(TABLE_NAME, null, COLUMN_USER_ID + "="
					+ userId, null, null, null,
					orderby + ((asc) ? " DESC" : ""));
			while (cursor.moveToNext()) {
				WeightInfo info = new WeightInfo();
				info.setUserId(cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_ID)));
				// weight goes through getFloat although its column is declared text, while the
				// next four values are read back as strings.
				info.setWeight(cursor.getFloat(cursor
						.getColumnIndex(COLUMN_WEIGHT)));
				info.setBoneMass(cursor.getString(cursor
						.getColumnIndex(COLUMN_BONE_MASS)));
				info.setWaterRate(cursor.getString(cursor
						.getColumnIndex(COLUMN_WATER_RATE)));
				info.setVisceralFat(cursor.getString(cursor
						.getColumnIndex(COLUMN_VISCERAL_FAT)));
				info.setFatRate(cursor.getString(cursor
						.getColumnIndex(COLUMN_FAT_RATE)));
				info.setColorValuePer(cursor.getFloat(cursor
						.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				info.setColorValue(cursor.getInt(cursor
						.getColumnIndex(COLUMN_COLOR_VALUE)));
				info.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(COLUMN_RANGE_DESC)));
				info.setShortDesc(cursor.getString(cursor
						.getColumnIndex(COLUMN_VALUE_DESC)));
				info.setInsertDt(cursor.getLong(cursor
						.getColumnIndex(COLUMN_INSERT_DT)));
				infos.add(info);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return infos;
	}
	
	/**
	 * Sorts the user's rows by insert_dt ascending and replaces info on each row, so the result is
	 * the row with the largest insert_dt; with rows at 100, 150 and 200 it is the row at 200.
	 * Returns null when the user has no rows.
	 */
	public WeightInfo getLastWeightInfo(int userId) {
		Cursor cursor = null;
		WeightInfo info = null;
		try {
			acquireLock();
			cursor = database.rawQuery("SELECT * FROM t_user_weight WHERE user_id = ? ORDER BY insert_dt ASC",
					new String[] { String.valueOf(userId) });
			while (cursor.moveToNext()) {
				info = new WeightInfo();
				info.setUserId(cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_ID)));
				info.setWeight(cursor.getFloat(cursor
						.getColumnIndex(COLUMN_WEIGHT)));
				info.setBoneMass(cursor.getString(cursor
						.getColumnIndex(COLUMN_BONE_MASS)));
				info.setWaterRate(cursor.getString(cursor
						.getColumnIndex(COLUMN_WATER_RATE)));
				info.setVisceralFat(cursor.getString(cursor
						.getColumnIndex(COLUMN_VISCERAL_FAT)));
				info.setFatRate(cursor.getString(cursor
						.getColumnIndex(COLUMN_FAT_RATE)));
				info.setColorValuePer(cursor.getFloat(cursor
						.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				info.setColorValue(cursor.getInt(cursor
						.getColumnIndex(COLUMN_COLOR_VALUE)));
				info.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(COLUMN_RANGE_DESC)));
				info.setShortDesc(cursor.getString(cursor
						.getColumnIndex(COLUMN_VALUE_DESC)));
				info.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_DT)));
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
	 * Returns the last row read that matches both keys, or null if none does; rows inserted
	 * through addWeightInfosToDB are not checked for duplicates, so several can match.
	 */
	public WeightInfo getWeightInfoByInsertDt(int userId, long insertDt) {
		Cursor cursor = null;
		WeightInfo info = null;
		try {
			acquireLock();
			cursor = database.rawQuery("SELECT * FROM t_user_weight WHERE user_id = ? AND insert_dt = ?",
					new String[] { String.valueOf(userId), String.valueOf(insertDt) });
			while (cursor.moveToNext()) {
				info = new WeightInfo();
				info.setUserId(cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_ID)));
				info.setWeight(cursor.getFloat(cursor
						.getColumnIndex(COLUMN_WEIGHT)));
				info.setBoneMass(cursor.getString(cursor
						.getColumnIndex(COLUMN_BONE_MASS)));
				info.setWaterRate(cursor.getString(cursor
						.getColumnIndex(COLUMN_WATER_RATE)));
				info.setVisceralFat(cursor.getString(cursor
						.getColumnIndex(COLUMN_VISCERAL_FAT)));
				info.setFatRate(cursor.getString(cursor
						.getColumnIndex(COLUMN_FAT_RATE)));
				info.setColorValuePer(cursor.getFloat(cursor
						.getColumnIndex(COLUMN_COLOR_VALUE_PER)));
				info.setColorValue(cursor.getInt(cursor
						.getColumnIndex(COLUMN_COLOR_VALUE)));
				info.setRangeDesc(cursor.getString(cursor
						.getColumnIndex(COLUMN_RANGE_DESC)));
				info.setShortDesc(cursor.getString(cursor
						.getColumnIndex(COLUMN_VALUE_DESC)));
				info.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_DT)));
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
