/*
 * Keeps each user's saved drugs in a local SQLite table, with one row per save and an
 * autoincrement seqid as the key. A static method creates the table, and an instance appends a
 * DrugInfo for a user, looks one up by the user and collect id pair, or deletes that pair. Each
 * instance method holds the instance's one-permit semaphore for the whole database call and
 * releases it in finally. Exceptions are printed and swallowed, so a failed lookup returns null.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.concurrent.Semaphore;

public class DBCollectDrug {
	private static final String TABLE_NAME = "t_drug_user_collect_info";
	private static final String SEQID_COLUMN = "seqid";// 自增量
	private static final String USER_ID_COLUMN = "user_id";
	private static final String COLLECT_ID_COLUMN = "collect_id";
	private static final String NAME_CN_COLUMN = "namecn";
	private static final String ALIAS_CN_COLUMN = "aliascn";
	private static final String AVG_PRICE_COLUMN = "avgprice";
	private static final String NEW_OTC_COLUMN = "newotc";
	private static final String MED_CARE_COLUMN = "medcare";
	private static final String BASE_MED_COLUMN = "basemed";
	private static final String REF_DRUG_COMPANY_NAME_COLUMN = "refdrugcompanyname";
	private static final String GONGNENG_COLUMN = "gongneng";
	private static final String REF_DRUG_BRAND_NAME_COLUMN = "refdrugbrandname";
	private static final String SCORE_COLUMN = "score";

	private SQLiteDatabase database;
	/**
	 * One permit, shared only by calls on this instance.
	 */
	private Semaphore semaphore = new Semaphore(1);

	public DBCollectDrug(SQLiteDatabase database) {
		super();
		this.database = database;
	}

	/**
	 * As with saved doctors, only seqid is unique, so a (user_id, collect_id) pair can repeat.
	 * avgprice and score are declared as text.
	 */
	public static void createCollectDrugTable(SQLiteDatabase database) {

		ContentValues contentValues = new ContentValues();
		contentValues.put(USER_ID_COLUMN, "integer");
		contentValues.put(COLLECT_ID_COLUMN, "integer");
		contentValues.put(NAME_CN_COLUMN, "text");
		contentValues.put(ALIAS_CN_COLUMN, "text");
		contentValues.put(AVG_PRICE_COLUMN, "text");
		contentValues.put(NEW_OTC_COLUMN, "integer");
		contentValues.put(MED_CARE_COLUMN, "integer");
		contentValues.put(BASE_MED_COLUMN, "integer");
		contentValues.put(REF_DRUG_COMPANY_NAME_COLUMN, "text");
		contentValues.put(GONGNENG_COLUMN, "text");
		contentValues.put(REF_DRUG_BRAND_NAME_COLUMN, "text");
		contentValues.put(SCORE_COLUMN, "text");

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
	 * Appends a new row without checking for an existing pair. The drug's own id is stored as
	 * collect_id, and that is the key the lookup and delete use.
	 */
	public void addDrugInfoToDB(int userId,DrugInfo drugInfo) {
		try {
			acquireLock();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(USER_ID_COLUMN, userId);
			contentValues.put(COLLECT_ID_COLUMN, drugInfo.getId());
			contentValues.put(NAME_CN_COLUMN, drugInfo.getNameCN());
			contentValues.put(ALIAS_CN_COLUMN, drugInfo.getAliasCN());
			contentValues.put(AVG_PRICE_COLUMN, drugInfo.getAvgPrice());
			contentValues.put(NEW_OTC_COLUMN, drugInfo.getNewOTC());
			contentValues.put(MED_CARE_COLUMN, drugInfo.getMedCare());
			contentValues.put(BASE_MED_COLUMN, drugInfo.getBaseMed());
			contentValues.put(REF_DRUG_COMPANY_NAME_COLUMN,
					drugInfo.getRefDrugCompanyName());
			contentValues.put(GONGNENG_COLUMN, drugInfo.getGongneng());
			contentValues.put(REF_DRUG_BRAND_NAME_COLUMN,
					drugInfo.getRefdrugbrandname());
			contentValues.put(SCORE_COLUMN, drugInfo.getScore());
			database.insert(TABLE_NAME, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Deletes every row for the pair, so duplicates added earlier all go.
	 */
	public void deleteOneDrugInfo(int userId, int collectId) {
		try {
			acquireLock();
			database.delete(TABLE_NAME, USER_ID_COLUMN + "=" + userId
					+ " and " + COLLECT_ID_COLUMN + "=" + collectId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Returns null when nothing matches or the query throws. When several rows match, the last one
	 * read fills the result.
	 */
	public DrugInfo getOneCollectDrug(int userId, int collectId) {
		Cursor cursor = null;
		DrugInfo drugInfo = null;
		try {
			acquireLock();
			// The WHERE text rides in the table argument and ends up after FROM. For example, user
			// 3 and collect id 99 give "... WHERE  user_id = 3 and collect_id = 99".
			cursor = database.query(TABLE_NAME + "  WHERE  " + USER_ID_COLUMN
					+ " = " + userId + " and " + COLLECT_ID_COLUMN + " = "
					+ collectId, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				drugInfo = new DrugInfo();
				// Set from the argument, which matches the stored collect_id because the WHERE
				// clause filtered on it.
				drugInfo.setId(collectId);
				drugInfo.setNameCN(cursor.getString(cursor
						.getColumnIndex(NAME_CN_COLUMN)));
				drugInfo.setAliasCN(cursor.getString(cursor
						.getColumnIndex(ALIAS_CN_COLUMN)));
				// The column is text, and SQLite converts it when a number is requested, so a
				// stored "12.5" reads back as 12.5.
				drugInfo.setAvgPrice(cursor.getDouble(cursor
						.getColumnIndex(AVG_PRICE_COLUMN)));
				drugInfo.setNewOTC(cursor.getInt(cursor
						.getColumnIndex(NEW_OTC_COLUMN)));
				drugInfo.setMedCare(cursor.getInt(cursor
						.getColumnIndex(MED_CARE_COLUMN)));
				// Only a stored 1 becomes true; 0 or any other value becomes false.
				drugInfo.setBaseMed(cursor.getInt(cursor
						.getColumnIndex(BASE_MED_COLUMN)) == 1);
				drugInfo.setRefDrugCompanyName(cursor.getString(cursor
						.getColumnIndex(REF_DRUG_COMPANY_NAME_COLUMN)));
				drugInfo.setGongneng(cursor.getString(cursor
						.getColumnIndex(GONGNENG_COLUMN)));
				drugInfo.setRefdrugbrandname(cursor.getString(cursor
						.getColumnIndex(REF_DRUG_BRAND_NAME_COLUMN)));
				// Score is also stored as text and is converted to a float on read.
				drugInfo.setScore(cursor
						.getFloat(cursor.getColumnIndex(SCORE_COLUMN)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return drugInfo;
	}
}
