/*
 * Keeps basal metabolic rate readings per user in a SQLite table and turns rows back into BMRInfo
 * objects sorted by insert_dt, newest first. The static createBMRTable declares the columns. The
 * instance methods serialise on one semaphore, acquiring it at the start and releasing it in
 * finally. Single inserts skip a user and time pair already present, while batch inserts write
 * blindly. Errors are only printed, so a failed call looks to its caller like one that found or
 * changed nothing.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Data access for stored basal metabolic rate (BMR) records, with one or more rows per user keyed by insert_dt, in the
 * form of the other body composition tables (see DBFatRate). Calls on the same instance are
 * serialised through a one-permit semaphore.
 */
public class DBBMR {
    private SQLiteDatabase database;
    /**
     * Each instance has its own permit; the semaphore does not serialise callers that use separate
     * DBBMR objects.
     */
    private Semaphore dbLock = new Semaphore(1);

    public DBBMR(SQLiteDatabase database)
    {
        this.database = database;
    }

    private static final String TABLE_NAME = "t_user_bmr";
    private static final String COLUMN_NAME_SEQID = "seqid";
    private static final String COLUMN_NAME_USER_ID = "user_id";
    private static final String COLUMN_NAME_VALUE = "bmr_value";
    private static final String COLUMN_NAME_COLOR_VALUE_PER = "color_value_per";
    private static final String COLUMN_NAME_COLOR_VALUE = "color_value";
    private static final String COLUMN_NAME_RANGE_DESC = "range_desc";
    private static final String COLUMN_NAME_VALUE_DESC = "value_desc";
    private static final String COLUMN_NAME_INSERT_DT = "insert_dt";

    /**
     * Maps column names to SQL types; the key column seqid is passed on its own as the primary
     * key. bmr_value is declared integer, matching the int that toValues writes and getAllRecords
     * reads.
     */
    public static void createBMRTable(SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, "integer");
        values.put(COLUMN_NAME_VALUE, "integer");
        values.put(COLUMN_NAME_COLOR_VALUE_PER, "text");
        values.put(COLUMN_NAME_COLOR_VALUE, "text");
        values.put(COLUMN_NAME_RANGE_DESC, "text");
        values.put(COLUMN_NAME_VALUE_DESC, "text");
        values.put(COLUMN_NAME_INSERT_DT, "integer");
        DatabaseUtil.createTable(db, TABLE_NAME, values, COLUMN_NAME_SEQID + " integer primary key autoincrement");
    }

    /**
     * Never fails. An interrupt during the wait is logged, the permit is then taken
     * uninterruptibly, and the interrupt status is restored for code further up the stack.
     */
    private boolean acquireLock()
    {
        try {
            dbLock.acquire();
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            dbLock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private void releaseLock() {
        dbLock.release();
    }

    /**
     * Shared by both insert paths so they write identical columns. seqid is left for SQLite to
     * assign.
     */
    private static ContentValues toValues(BMRInfo info)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, info.getUserId());
        values.put(COLUMN_NAME_VALUE, info.getBmr());
        values.put(COLUMN_NAME_COLOR_VALUE_PER, info.getColorValuePer());
        values.put(COLUMN_NAME_COLOR_VALUE, info.getColorValue());
        values.put(COLUMN_NAME_RANGE_DESC, info.getRangeDesc());
        values.put(COLUMN_NAME_VALUE_DESC, info.getShortDesc());
        values.put(COLUMN_NAME_INSERT_DT, info.getInsertDt());
        return values;
    }

    /** Inserts every record without checking for an existing user_id and insert_dt. */
    public void addBmrInfosToDB(ArrayList<BMRInfo> infos)
    {
        try {
            // The permit covers the whole loop. No transaction is used, so a throw midway keeps
            // the earlier rows.
            this.acquireLock();
            for (int i = 0; i < infos.size(); i++) {
                this.database.insert(TABLE_NAME, null, toValues(infos.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /** Inserts the record unless one is already stored for this user and time. */
    public void addBmrInfoToDB(BMRInfo info)
    {
        Cursor cursor = null;
        try {
            this.acquireLock();
            // The duplicate check and the insert run under the same permit, so two calls on this
            // instance cannot both pass the check for one user and time.
            cursor = this.database.rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_USER_ID + " = ? AND "
                            + COLUMN_NAME_INSERT_DT + " = ?", new String[]{
                            String.valueOf(info.getUserId()),
                            String.valueOf(info.getInsertDt())});
            if (cursor.getCount() > 0) {
                // A match returns early, and finally still frees the permit and closes the cursor.
                // For example, a second reading for user 3 at insert_dt 500 is skipped when one
                // already exists.
                return;
            }
            this.database.insert(TABLE_NAME, null, toValues(info));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /** Removes this user's rows that the server has rated (color_value greater than 0). */
    public void delUploadedBmr(int userId)
    {
        try {
            this.acquireLock();
            // Rows of this user with color_value 0 or less are kept, and other users are
            // untouched.
            this.database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ? AND " + COLUMN_NAME_COLOR_VALUE + " > 0",
                    new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /** Removes the user's rows taken at exactly insertDt. */
    public void delBMR(int userId, long insertDt)
    {
        try {
            this.acquireLock();
            // Every row matching both user and time goes, including copies that came in through
            // addBmrInfosToDB.
            this.database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ? AND " + COLUMN_NAME_INSERT_DT + " = ?",
                    new String[]{String.valueOf(userId), String.valueOf(insertDt)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /** The user's newest record, or null when there is none. */
    public BMRInfo getLastBmrInfo(int userId)
    {
        // With limit 1, the list holds at most the row with the largest insert_dt. When the user
        // has no rows, the empty list gives null.
        ArrayList<BMRInfo> infos = getAllRecords(userId, 1);
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** The user's records, newest first, at most limit of them (-1: all). */
    public ArrayList<BMRInfo> getAllRecords(int userId, int limit)
    {
        Cursor cursor = null;
        ArrayList<BMRInfo> infos = new ArrayList<>();
        try {
            this.acquireLock();
            // Parameters bind as strings, the limit as well. Equal insert_dt values have no
            // defined order among themselves.
            cursor = this.database.rawQuery(
                    "SELECT * FROM " + TABLE_NAME
                            + " WHERE " + COLUMN_NAME_USER_ID + " = ?"
                            + " ORDER BY " + COLUMN_NAME_INSERT_DT + " DESC LIMIT ?",
                    new String[]{String.valueOf(userId), String.valueOf(limit)});
            // Each field is read by column name; bmr_value comes back through getInt, so it stays
            // an int as stored.
            while (cursor.moveToNext()) {
                BMRInfo info = new BMRInfo();
                info.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
                info.setBmr(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VALUE)));
                info.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
                info.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
                info.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
                info.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
                info.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
                infos.add(info);
            }
        } catch (Exception e) {
            // After an exception, whatever was read before it is returned, possibly nothing.
            e.printStackTrace();
        } finally {
            this.releaseLock();
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return infos;
    }
}
