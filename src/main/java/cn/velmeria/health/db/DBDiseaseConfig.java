/*
 * Caches disease category settings in a local SQLite table: parent and child ids, three display
 * names and an insert time. An instance appends a batch of configs, reads back every row, or
 * clears the table, each under a one-permit semaphore that is released in finally. Adding never
 * removes old rows, so replacing the cache needs delDiseaseConfigs before addDiseaseConfigs.
 * Exceptions are printed and swallowed.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.DiseaseConfig;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBDiseaseConfig {

	private static final String TABLE_NAME = "t_disease_config";
	private static final String SEQID_COLUMN = "seqid";// 序列化id
	private static final String FATHER_ID_COLUMN = "father_id"; // 父分类ID
	private static final String DISEASE_ID_COLUMN = "disease_id"; // 子分类ID
	private static final String F_DISEASE_NAME_COLUMN = "f_disease_name"; // 分类名称
	private static final String NET_DISEASE_NAME_COLUMN = "net_disease_name"; // 在线咨询显示
																				// 疾病名称
	private static final String APP_DISEASE_NAME_COLUMN = "app_disease_name"; // 轻问诊显示
																				// 疾病名称
	private static final String INSERT_DT_COLUMN = DBConstants.COLUMN_NAME_INSERT_DT;// 该类型疾病的入库时间

	private SQLiteDatabase database;
	/**
	 * A per-instance mutex; it serializes the batch insert against reads and deletes made through
	 * the same object.
	 */
	private Semaphore semaphore = new Semaphore(1);

	public DBDiseaseConfig(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * insert_dt is declared bigint to hold the long from getInsertDt.
	 */
	public static void createDiseaseConfigTable(SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FATHER_ID_COLUMN, "integer");
		contentValues.put(DISEASE_ID_COLUMN, "integer");
		contentValues.put(F_DISEASE_NAME_COLUMN, "text");
		contentValues.put(NET_DISEASE_NAME_COLUMN, "text");
		contentValues.put(APP_DISEASE_NAME_COLUMN, "text");
		contentValues.put(INSERT_DT_COLUMN, "bigint");

		DatabaseUtil.createTable(database, TABLE_NAME, contentValues, SEQID_COLUMN
				+ " integer primary key autoincrement");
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
	 * The permit is held for the whole list, but each insert is its own statement with no
	 * surrounding transaction. An exception partway through leaves the rows already inserted in
	 * place. insert itself returns -1 on failure instead of throwing, so the loop goes on past a
	 * rejected row. An empty list inserts nothing.
	 */
	public void addDiseaseConfigs(ArrayList<DiseaseConfig> diseaseConfigs) {
		try {
			acquireLock();
			for (int i = 0; i < diseaseConfigs.size(); i++) {
				ContentValues contentValues = new ContentValues();
				DiseaseConfig diseaseConfig = diseaseConfigs.get(i);
				contentValues.put(FATHER_ID_COLUMN, diseaseConfig.getFatherId());
				contentValues.put(DISEASE_ID_COLUMN, diseaseConfig.getDiseaseId());
				contentValues.put(F_DISEASE_NAME_COLUMN, diseaseConfig.getfDiseaseName());
				contentValues.put(NET_DISEASE_NAME_COLUMN, diseaseConfig.getNetDiseaseName());
				contentValues.put(APP_DISEASE_NAME_COLUMN, diseaseConfig.getAppDiseaseName());
				contentValues.put(INSERT_DT_COLUMN, diseaseConfig.getInsertDt());

				database.insert(TABLE_NAME, null, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

	}

	/**
	 * Builds a new list from every row. The query has no ORDER BY, so the order is whatever SQLite
	 * returns. The list is empty on failure and partial if reading stops partway through.
	 */
	public ArrayList<DiseaseConfig> getDiseaseConfigs() {
		ArrayList<DiseaseConfig> diseaseConfigs = new ArrayList<DiseaseConfig>();
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				DiseaseConfig diseaseConfig = new DiseaseConfig();
				diseaseConfig.setFatherId(cursor.getInt(cursor
						.getColumnIndex(FATHER_ID_COLUMN)));
				diseaseConfig.setDiseaseId(cursor.getInt(cursor
						.getColumnIndex(DISEASE_ID_COLUMN)));
				diseaseConfig.setfDiseaseName(cursor.getString(cursor
						.getColumnIndex(F_DISEASE_NAME_COLUMN)));
				diseaseConfig.setNetDiseaseName(cursor.getString(cursor
						.getColumnIndex(NET_DISEASE_NAME_COLUMN)));
				diseaseConfig.setAppDiseaseName(cursor.getString(cursor
						.getColumnIndex(APP_DISEASE_NAME_COLUMN)));
				// Read as a long to match the bigint column.
				diseaseConfig.setInsertDt(cursor.getLong(cursor
						.getColumnIndex(INSERT_DT_COLUMN)));
				diseaseConfigs.add(diseaseConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return diseaseConfigs;
	}

	/**
	 * A null WHERE clause deletes every row in the table.
	 */
	public void delDiseaseConfigs() {
		try {
			acquireLock();
			database.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

	}
}
