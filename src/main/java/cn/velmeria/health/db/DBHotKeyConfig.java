/*
 * Keeps a local table of words in t_hotkey_config, each with an id, a type, a weight, a net word,
 * an app word and an insert time, and reads or deletes them one type at a time. A static method
 * declares the table; an instance then writes lists of HotWordInfo, reads all words of one type
 * and deletes all words of one type. Each instance method holds a one-permit semaphore around its
 * database work and prints and swallows any exception.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.HotWordInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBHotKeyConfig {

	private static final String tableName = "t_hotkey_config";
	private static final String seqIdColumn = "seqid";
	private static final String wordIdColumn = "word_id";
	private static final String wordTypeColumn = "word_type";
	private static final String wordWeightColumn = "word_weight";
	private static final String netWordColumn = "net_word";
	private static final String appWordColumn = "app_word";
	private static final String insertDtColumn = "insert_dt";

	/**
	 * Shared by the three data methods of this instance so they run one at a time.
	 */
	private Semaphore lock = new Semaphore(1);

	private SQLiteDatabase database;

	public DBHotKeyConfig(SQLiteDatabase database) {
		this.database = database;
	}

	public static void createHotKeyConfigTable(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put(wordIdColumn, "integer");
		values.put(wordTypeColumn, "integer");
		values.put(wordWeightColumn, "integer");
		values.put(netWordColumn, "text");
		values.put(appWordColumn, "text");
		values.put(insertDtColumn, "bigint");

		DatabaseUtil.createTable(database, tableName, values, seqIdColumn + " integer primary key autoincrement");
	}

	/**
	 * Waits for the permit; an interrupted wait falls back to taking it uninterruptibly and then
	 * restores the interrupt flag, so it returns holding the permit on both paths.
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
	 * Inserts one row per list item with no duplicate check and no transaction, so a word id can
	 * repeat, and an exception partway leaves the earlier rows in place.
	 */
	public void addHotWordInfos(ArrayList<HotWordInfo> hotWordInfoList) {
		try {
			acquireLock();
			for (int index = 0; index < hotWordInfoList.size(); index++) {
				ContentValues values = new ContentValues();
				HotWordInfo hotWordInfo = hotWordInfoList.get(index);
				values.put(wordIdColumn, hotWordInfo.getWordId());
				values.put(wordTypeColumn, hotWordInfo.getWordType());
				values.put(wordWeightColumn, hotWordInfo.getWordWeight());
				values.put(netWordColumn, hotWordInfo.getNetWord());
				values.put(appWordColumn, hotWordInfo.getAppWord());
				values.put(insertDtColumn, hotWordInfo.getInsertDt());
				database.insert(tableName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}

	public ArrayList<HotWordInfo> getHotWordsByType(int wordType) {
		ArrayList<HotWordInfo> hotList = new ArrayList<HotWordInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			// No ORDER BY is given, so the list comes back in whatever order SQLite returns the
			// rows, not sorted by word_weight.
			cursor = database.rawQuery(
					"SELECT * FROM " + tableName + " WHERE " + wordTypeColumn + " = ?",
					new String[]{String.valueOf(wordType)});
			while (cursor.moveToNext()) {
				HotWordInfo info = new HotWordInfo();
				info.setWordId(cursor.getInt(cursor.getColumnIndex(wordIdColumn)));
				info.setWordType(cursor.getInt(cursor.getColumnIndex(wordTypeColumn)));
				info.setWordWeight(cursor.getInt(cursor.getColumnIndex(wordWeightColumn)));
				info.setNetWord(cursor.getString(cursor.getColumnIndex(netWordColumn)));
				info.setAppWord(cursor.getString(cursor.getColumnIndex(appWordColumn)));
				info.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
				hotList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return hotList;
	}

	/**
	 * Removes every word of the given type in one statement; the type is an int joined into the
	 * where clause.
	 */
	public void delHotWordsByType(int wordType) {
		try {
			acquireLock();
			database.delete(tableName, wordTypeColumn + "=" + wordType, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}
	}
	
}
