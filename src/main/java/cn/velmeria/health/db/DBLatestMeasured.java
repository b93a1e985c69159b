/*
 * Keeps one set of latest readings per user in its own SQLite table. The constructor creates the
 * table, addLatestMeasuredToDB swaps a user's whole set inside one transaction, and
 * getLatestMeasured reads the set back ordered by type. Both methods are synchronized on the
 * instance. Unlike the BMI and BMR classes, they let exceptions reach the caller.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;

/**
 * The latest reading of each measure type as the brief report lists it, one set per user (a new
 * set replaces the old one).
 */
public class DBLatestMeasured {
	private static final String tableName = "t_user_latest_measured";
	private static final String userIdColumn = "user_id";
	private static final String typeColumn = "type";
	private static final String valueColumn = "value";
	private static final String colorColumn = "color";
	private static final String rangeDescColumn = "range_desc";
	private static final String suggestionColumn = "suggestion";
	private static final String insertDtColumn = "insert_dt";

	private final SQLiteDatabase database;

	/**
	 * The create call runs on every construction, so an instance is ready as soon as it is built.
	 * Each entry pairs a column with its SQL type.
	 */
	public DBLatestMeasured(SQLiteDatabase database) {
		this.database = database;
		ContentValues cv = new ContentValues();
		cv.put(userIdColumn, "integer");
		cv.put(typeColumn, "integer");
		cv.put(valueColumn, "text");
		cv.put(colorColumn, "integer");
		cv.put(rangeDescColumn, "text");
		cv.put(suggestionColumn, "text");
		cv.put(insertDtColumn, "bigint");
		DatabaseUtil.createTable(database, tableName, cv, "seqid integer primary key autoincrement");
	}

	/** The user's latest readings (the token names the report they came with; one set is kept). */
	public synchronized ArrayList<BriefReportItem> getLatestMeasured(int userId, String token) {
		ArrayList<BriefReportItem> list = new ArrayList<BriefReportItem>();
		Cursor cursor = null;
		try {
			// Null columns select all of them. Ordering by type returns the list in ascending
			// type, with no fixed order among equal types.
			cursor = database.query(tableName, null, userIdColumn + " = ?", new String[]{String.valueOf(userId)},
					null, null, typeColumn);
			while (cursor.moveToNext()) {
				BriefReportItem item = new BriefReportItem();
				item.setType(cursor.getInt(cursor.getColumnIndex(typeColumn)));
				item.setValue(cursor.getString(cursor.getColumnIndex(valueColumn)));
				item.setColor(cursor.getInt(cursor.getColumnIndex(colorColumn)));
				item.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
				item.setSuggestion(cursor.getString(cursor.getColumnIndex(suggestionColumn)));
				item.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
				list.add(item);
			}
		} finally {
			// There is no catch, so a query error reaches the caller, but the cursor is still
			// closed.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Replaces the user's latest readings with the given ones. */
	public synchronized void addLatestMeasuredToDB(int userId, ArrayList<BriefReportItem> items) {
		// The delete and the inserts commit together. If any step throws before
		// setTransactionSuccessful, endTransaction rolls back and the old set stays. An empty list
		// just clears the user's set.
		database.beginTransaction();
		try {
			database.delete(tableName, userIdColumn + " = ?", new String[]{String.valueOf(userId)});
			for (BriefReportItem item : items) {
				ContentValues cv = new ContentValues();
				// The row takes the userId parameter, not a value from the item.
				cv.put(userIdColumn, userId);
				cv.put(typeColumn, item.getType());
				cv.put(valueColumn, item.getValue());
				cv.put(colorColumn, item.getColor());
				cv.put(rangeDescColumn, item.getRangeDesc());
				cv.put(suggestionColumn, item.getSuggestion());
				cv.put(insertDtColumn, item.getInsertDt());
				database.insert(tableName, null, cv);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
