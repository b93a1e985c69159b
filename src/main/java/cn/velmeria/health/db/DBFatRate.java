/*
 * Keeps body-fat readings per user in one SQLite table, mapping FatRateInfo objects to rows and
 * back. Rows get an auto-increment sequence id, so the table itself allows several readings with
 * the same user and insert_dt; only the single-record add checks for that pair before inserting.
 * Reads return all of a user's rows, the row with the greatest insert_dt, or the row at an exact
 * insert_dt. Each instance runs its calls one at a time under a one-permit semaphore and prints
 * and swallows every exception, so reads return null or an empty list on failure.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBFatRate {
    private SQLiteDatabase database;
    /**
     * The single permit makes calls on this object run one at a time; it does not lock the
     * database as a whole.
     */
    private Semaphore dbLock = new Semaphore(1);

    public DBFatRate (SQLiteDatabase database)
    {
        this.database = database;
    }

    private static final String TABLE_NAME = "t_user_bodyfat";
    private static final String COLUMN_NAME_SEQID = "seqid";
    private static final String COLUMN_NAME_USER_ID = "user_id";
    private static final String COLUMN_NAME_BODYFAT_VALUE = "bodyfat_value";
    private static final String COLUMN_NAME_COLOR_VALUE_PER = "color_value_per";
    private static final String COLUMN_NAME_COLOR_VALUE = "color_value";
    private static final String COLUMN_NAME_RANGE_DESC = "range_desc";
    private static final String COLUMN_NAME_VALUE_DESC = "value_desc";
    private static final String COLUMN_NAME_INSERT_DT = "insert_dt";

    /**
     * Hands the column-to-type map and the seqid definition to DatabaseUtil.createTable. seqid is
     * absent from the map, and no method here writes or reads it, so it only identifies rows
     * inside the database.
     */
    public static void createFatRateTable(SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, "integer");
        values.put(COLUMN_NAME_BODYFAT_VALUE, "integer");
        // color_value_per and color_value are declared text, while the read methods fetch them
        // with getFloat and getInt and rely on SQLite converting the stored value.
        values.put(COLUMN_NAME_COLOR_VALUE_PER, "text");
        values.put(COLUMN_NAME_COLOR_VALUE, "text");
        values.put(COLUMN_NAME_RANGE_DESC, "text");
        values.put(COLUMN_NAME_VALUE_DESC, "text");
        values.put(COLUMN_NAME_INSERT_DT, "integer");
        DatabaseUtil.createTable(db, TABLE_NAME, values, COLUMN_NAME_SEQID + " integer primary key autoincrement");
    }

    /**
     * Blocks until the single permit is free. An interrupt while waiting is restored once the
     * permit is held.
     */
    private boolean acquireLock()
    {
        try {
            dbLock.acquire();
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The permit must be held on return because each caller releases it unconditionally in
            // finally.
            dbLock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private void releaseLock() {
        dbLock.release();
    }

    /**
     * Inserts every reading while holding the permit once for the whole list, without the
     * duplicate check of addFatRateInfoToDB. A reading whose user and insert_dt are already stored
     * gets a second row with a new seqid. An empty list writes nothing, and a failing row makes
     * insert return -1 while the loop continues.
     */
    public void addFatRateInfosToDB(ArrayList<FatRateInfo> infos)
    {
        try {
            this.acquireLock();
            for(int i = 0;i<infos.size();i++)
            {
                ContentValues values = new ContentValues();
                FatRateInfo fatRateInfo = infos.get(i);

                values.put(COLUMN_NAME_USER_ID, fatRateInfo.getUserId());
                values.put(COLUMN_NAME_BODYFAT_VALUE, fatRateInfo.getFatRate());
                values.put(COLUMN_NAME_COLOR_VALUE_PER, fatRateInfo.getColorValuePer());
                values.put(COLUMN_NAME_COLOR_VALUE, fatRateInfo.getColorValue());
                values.put(COLUMN_NAME_RANGE_DESC, fatRateInfo.getRangeDesc());
                values.put(COLUMN_NAME_VALUE_DESC, fatRateInfo.getShortDesc());
                values.put(COLUMN_NAME_INSERT_DT, fatRateInfo.getInsertDt());
                this.database.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    public void addFatRateInfoToDB(FatRateInfo info)
    {
        Cursor cursor = null;

        try {
            this.acquireLock();
            // Both arguments are bound as strings. SQLite applies the integer columns' numeric
            // affinity to them before comparing, so a stored 42 matches the bound "42".
            cursor = this.database.rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_USER_ID + " = ? AND "
                            + COLUMN_NAME_INSERT_DT + " = ?", new String[]{
                            String.valueOf(info.getUserId()),
                            String.valueOf(info.getInsertDt())});
            // skip records that are already stored for this user and time
            if (cursor.getCount() > 0) {
                // Returning here still runs the finally block, so the permit is released and the
                // cursor closed on this path too.
                return;
            }
            ContentValues values = new ContentValues();

            values.put(COLUMN_NAME_USER_ID, info.getUserId());
            values.put(COLUMN_NAME_BODYFAT_VALUE, info.getFatRate());
            values.put(COLUMN_NAME_COLOR_VALUE_PER, info.getColorValuePer());
            values.put(COLUMN_NAME_COLOR_VALUE, info.getColorValue());
            values.put(COLUMN_NAME_RANGE_DESC, info.getRangeDesc());
            values.put(COLUMN_NAME_VALUE_DESC, info.getShortDesc());
            values.put(COLUMN_NAME_INSERT_DT, info.getInsertDt());
            this.database.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Deletes only this user's rows that satisfy color_value > 0 under SQLite's comparison rules.
     * Rows of other users, and this user's rows that fail the test, stay.
     */
    public void delUploadedFatRate(int userId)
    {
        try {
            this.acquireLock();
            this.database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + "=" + userId + " AND " + COLUMN_NAME_COLOR_VALUE + " > 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Removes every reading of the user regardless of color value or time. An unknown user id
     * changes nothing.
     */
    public void delFatRateInfoByUserId(int userId)
    {
        try {
            this.acquireLock();
            this.database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + "=" + userId, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Removes all of this user's rows with exactly this insert_dt. That can be more than one row
     * after the batch add has stored duplicates.
     */
    public void delFatRate(int userId, long insertDt)
    {
        try {
            this.acquireLock();
            this.database.delete(TABLE_NAME, COLUMN_NAME_USER_ID + "=" + userId + " AND " + COLUMN_NAME_INSERT_DT + "=" + insertDt, null);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the same records as the three-argument form in SQLite's default order. With an empty
     * orderby, the query adds no ORDER BY clause.
     */
    public ArrayList<FatRateInfo> getAllRecords(int userId)
    {
        return getAllRecords(userId, "", false);
    }

    /**
     * Builds the ORDER BY text by appending " DESC" to orderby when isDesc is true. For example,
     * orderby "insert_dt" with isDesc true sorts by "insert_dt DESC", largest insert_dt first.
     * orderby goes into the SQL exactly as given, so it must name a column or expression. The
     * result is empty when the user has no rows or the query fails.
     */
    public ArrayList<FatRateInfo> getAllRecords(int userId, String orderby, boolean isDesc)
    {
        Cursor cursor = null;
        ArrayList<FatRateInfo> infos = new ArrayList<>();
        try {
            this.acquireLock();
            cursor = this.database.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + "=" + userId, null, null, null, orderby + (isDesc?" DESC":""));
            while (cursor.moveToNext()) {
                FatRateInfo fatRateInfo = new FatRateInfo();
                fatRateInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
                fatRateInfo.setFatRate(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BODYFAT_VALUE)));
                fatRateInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
                fatRateInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
                fatRateInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
                fatRateInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
                fatRateInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
                infos.add(fatRateInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Reads the user's rows in ascending insert_dt order and overwrites the result with each one,
     * so the row left is the one with the greatest insert_dt. For example, rows at 100, 300 and
     * 200 are read as 100, 200, 300, and the 300 row is returned. Returns null when the user has
     * no rows.
     */
    public FatRateInfo getLastFatRateInfo(int userId)
    {
        Cursor cursor = null;
        FatRateInfo fatRateInfo = null;

        try {
            this.acquireLock();
            cursor = this.database.rawQuery(
                    "SELECT * FROM " + TABLE_NAME
                            + " WHERE " + COLUMN_NAME_USER_ID + " = ?"
                            + " ORDER BY " + COLUMN_NAME_INSERT_DT + " ASC",
                    new String[]{String.valueOf(userId)});

            while (cursor.moveToNext()) {
                fatRateInfo = new FatRateInfo();
                fatRateInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
                fatRateInfo.setFatRate(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BODYFAT_VALUE)));
                fatRateInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
                fatRateInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
                fatRateInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
                fatRateInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
                fatRateInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return fatRateInfo;
    }

    /**
     * Returns the row at exactly this user and insert_dt, or null when there is none. When
     * duplicates exist, each match overwrites the previous one, so the last row read is returned.
     */
    public FatRateInfo getFRInfoByInsertDt(int userId, long insertDt)
    {
        Cursor cursor = null;
        FatRateInfo fatRateInfo = null;
        try {
            this.acquireLock();
            cursor = this.database.rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_USER_ID + " = ? AND "
                            + COLUMN_NAME_INSERT_DT + " = ?", new String[] { String.valueOf(userId),
                            String.valueOf(insertDt)});

            while (cursor.moveToNext())
            {
                fatRateInfo = new FatRateInfo();
                fatRateInfo.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
                fatRateInfo.setFatRate(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BODYFAT_VALUE)));
                fatRateInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE_PER)));
                fatRateInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COLOR_VALUE)));
                fatRateInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RANGE_DESC)));
                fatRateInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE_DESC)));
                fatRateInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return fatRateInfo;
    }
}
