/*
 * Stores one profile row per user id in a local SQLite table and maps rows to and from
 * BusinessCard objects. The static table creator declares the columns, with user_id as the integer
 * primary key. An instance wraps an open SQLiteDatabase and offers lookup by id, loading all rows
 * into a map, delete, insert, and a partial update driven by a key/value map. Each instance method
 * takes a one-permit semaphore before touching the database and returns it in a finally block, so
 * calls on the same instance run one at a time. Exceptions are printed and swallowed, so callers
 * get null, an empty map or no change instead of an error.
 */
package cn.velmeria.health.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class DBBusinessCard {
	private static final String TABLE_NAME = "t_user_property_info";
	private static final String USER_ID_COLUMN = "user_id";
	private static final String NICK_NAME_COLUMN = "nick_name";
	private static final String BIRTHDAY_COLUMN = "birthday";
	private static final String GENDER_COLUMN = "gender";
	private static final String BLOOD_COLUMN = "blood";
	private static final String AVATAR_TOKEN_COLUMN = "avatar_token";
	private static final String PROPERTY_TOKEN_COLUMN = "property_token";
	private static final String SUBMIT_STATE_COLUMN = "submit_state";

	private SQLiteDatabase database;
	/**
	 * A single permit makes this a mutex, but only per instance: two DBBusinessCard objects on the
	 * same database do not block each other.
	 */
	private Semaphore semaphore = new Semaphore(1);

	public DBBusinessCard(SQLiteDatabase database) {
		super();
		this.database = database;
	}

	/**
	 * Static so it can run while the database is being created, before any instance exists.
	 * user_id is not in the column map; it goes in as the separate primary-key clause.
	 */
	public static void createBusinessCardTable(SQLiteDatabase database) {
		ContentValues columns = new ContentValues();
		columns.put(NICK_NAME_COLUMN, "text");
		columns.put(BIRTHDAY_COLUMN, "integer");
		columns.put(GENDER_COLUMN, "tinyint");
		columns.put(BLOOD_COLUMN, "tinyint");
		columns.put(AVATAR_TOKEN_COLUMN, "integer");
		columns.put(PROPERTY_TOKEN_COLUMN, "integer");
		columns.put(SUBMIT_STATE_COLUMN, "tinyint");

		DatabaseUtil.createTable(database, TABLE_NAME, columns,
				USER_ID_COLUMN + " integer primary key");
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
			// The finally blocks release without checking, so the permit must really be held
			// before returning; otherwise a release would add a second permit and break mutual
			// exclusion.
			semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		// Reached only after the interrupted path, so both paths return true.
		return true;
	}

	private void releaseLock() {
		semaphore.release();
	}

	/**
	 * The WHERE text is built from the id, e.g. 42 gives "user_id=42". Because user_id is the
	 * primary key, at most one row matches. The result is null when no row matches or the query
	 * throws.
	 */
	public BusinessCard getBusinessCardByUserId(int userId) {
		Cursor cursor = null;
		BusinessCard businessCard = null;
		try {
			acquireLock();
			cursor = database.query(TABLE_NAME, null,
					USER_ID_COLUMN + "=" + userId, null, null, null, null);
			while (cursor.moveToNext()) {
				businessCard = new BusinessCard();
				businessCard.setUserId(cursor.getInt(cursor
						.getColumnIndex(USER_ID_COLUMN)));
				businessCard.setName(cursor.getString(cursor
						.getColumnIndex(NICK_NAME_COLUMN)));
				businessCard.setBirthday(cursor.getInt(cursor
						.getColumnIndex(BIRTHDAY_COLUMN)));
				// The int is narrowed to a byte, so only its low 8 bits survive; small codes such
				// as 1 or 2 pass through unchanged.
				businessCard.setGender((byte) cursor.getInt(cursor
						.getColumnIndex(GENDER_COLUMN)));
				businessCard.setBloodType(cursor.getInt(cursor
						.getColumnIndex(BLOOD_COLUMN)));
				businessCard.setAvatarToken(cursor.getInt(cursor
						.getColumnIndex(AVATAR_TOKEN_COLUMN)));
				businessCard.setPropertyToken(cursor.getInt(cursor
						.getColumnIndex(PROPERTY_TOKEN_COLUMN)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when the query threw. The permit is released before the cursor is closed,
			// so closing happens outside the lock.
			releaseLock();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return businessCard;
	}

	/**
	 * Lint's suggestion to use SparseArray is suppressed because the method returns a HashMap
	 * keyed by Integer.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, BusinessCard> loadBusinessCards() {
		HashMap<Integer, BusinessCard> businessCards = new HashMap<Integer, BusinessCard>();
		Cursor cursor = null;

		try {
			acquireLock();
			cursor = database.query(TABLE_NAME, null, null, null, null, null,
					null);
			BusinessCard businessCard = null;
			while (cursor.moveToNext()) {
				businessCard = new BusinessCard();
				businessCard.setUserId(cursor.getInt(cursor
						.getColumnIndex(USER_ID_COLUMN)));
				businessCard.setName(cursor.getString(cursor
						.getColumnIndex(NICK_NAME_COLUMN)));
				businessCard.setBirthday(cursor.getInt(cursor
						.getColumnIndex(BIRTHDAY_COLUMN)));
				businessCard.setGender((byte) cursor.getInt(cursor
						.getColumnIndex(GENDER_COLUMN)));
				businessCard.setBloodType(cursor.getInt(cursor
						.getColumnIndex(BLOOD_COLUMN)));
				businessCard.setAvatarToken(cursor.getInt(cursor
						.getColumnIndex(AVATAR_TOKEN_COLUMN)));
				businessCard.setPropertyToken(cursor.getInt(cursor
						.getColumnIndex(PROPERTY_TOKEN_COLUMN)));
				// Keyed by the primary key, so each row gets its own entry.
				businessCards.put(businessCard.getUserId(), businessCard);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return businessCards;
	}

	public void delBusinessCard(int userId) {
		try {
			acquireLock();
			database.delete(TABLE_NAME, USER_ID_COLUMN + "=" + userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Plain insert with no replace. SQLiteDatabase.insert returns -1 instead of throwing when the
	 * row conflicts, so an id that is already stored leaves the old row untouched and the call
	 * gives no sign of it.
	 */
	public void addBusinessCardToDB(BusinessCard businessCard) {

		try {
			acquireLock();
			ContentValues contentValues = new ContentValues();
			contentValues.put(USER_ID_COLUMN, businessCard.getUserId());
			contentValues.put(BIRTHDAY_COLUMN, businessCard.getBirthday());
			contentValues.put(NICK_NAME_COLUMN, businessCard.getName());
			contentValues.put(GENDER_COLUMN, businessCard.getGender());
			contentValues.put(BLOOD_COLUMN, businessCard.getBloodType());
			contentValues.put(AVATAR_TOKEN_COLUMN,
					businessCard.getAvatarToken());
			contentValues.put(PROPERTY_TOKEN_COLUMN,
					businessCard.getPropertyToken());
			database.insert(TABLE_NAME, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Four entity-style keys are renamed to column names, and any other key is used as a column
	 * name unchanged. For example, {"name":"Amy","gender":1} sets nick_name='Amy' and gender='1'.
	 * A key that matches no column makes update throw, and an empty map leaves update nothing to
	 * set, which Android rejects. Both exceptions are caught here.
	 */
	public void updapteBusinessCard(Map<String, Object> businessCard, int userId) {

		try {
			acquireLock();
			ContentValues contentValues = new ContentValues();

			for (Map.Entry<String, Object> co : businessCard.entrySet()) {
				String key = co.getKey();
				// "avatarState" is written to the avatar_token column.
				if (key.equals("avatarState")) {
					key = AVATAR_TOKEN_COLUMN;
				} else if (key.equals("name")) {
					key = NICK_NAME_COLUMN;
				} else if (key.equals("bloodType")) {
					key = BLOOD_COLUMN;
				} else if (key.equals("propertyToken")) {
					key = PROPERTY_TOKEN_COLUMN;
				}

				// Every value becomes a string, and null becomes "null". SQLite's integer affinity
				// on columns like gender stores a numeric string such as "1" back as the integer
				// 1.
				String value = String.valueOf(co.getValue());
				contentValues.put(key, value);
			}

			// If no row has this user id, nothing changes and no error is raised.
			database.update(TABLE_NAME, contentValues, USER_ID_COLUMN + " = "
					+ userId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
}
