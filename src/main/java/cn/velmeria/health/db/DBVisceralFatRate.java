/*
 * Keeps a user's visceral fat readings in an SQLite table, each row keyed in practice by user id
 * plus insert_dt timestamp, and converts them to and from VisceralFatInfo objects. Writers add a
 * batch or one reading, and the single add skips a reading whose user and time already exist. Rows
 * can be deleted for a user, for one user and time, or where color_value exceeds zero. Readers
 * return all readings, the latest one, or the one at a given time. Every instance method
 * serializes through a one-permit semaphore released in finally, and swallows exceptions after
 * printing them.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBVisceralFatRate {
    private SQLiteDatabase database;
    private final static String tableName = "t_user_visceral_fat";
    private final static String seqIdColumn = "seqid";
    private final static String userIdColumn = "user_id";
    private final static String visceralFatColumn = "visceral_fat";
    private final static String colorValuePerColumn = "color_value_per";
    private final static String colorValueColumn = "color_value";
    private final static String rangeDescColumn = "range_desc";
    private final static String valueDescColumn = "value_desc";
    private final static String insertDtColumn = "insert_dt";
    /**
     * One permit, so on this instance reads and writes never overlap; other instances sharing the
     * same database are not covered.
     */
    private Semaphore semaphore = new Semaphore(1);

    public DBVisceralFatRate(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    public static void createVisceralFatRateTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(userIdColumn, "integer");
        values.put(visceralFatColumn, "integer");
        // Declared text, while the read methods fetch it with getFloat and color_value with
        // getInt, leaving the conversion to SQLite.
        values.put(colorValuePerColumn, "text");
        values.put(colorValueColumn, "text");
        values.put(rangeDescColumn, "text");
        values.put(valueDescColumn, "text");
        // Stored as integer and read with getLong; together with user_id it is the key used for
        // duplicate checks, lookups and single deletes.
        values.put(insertDtColumn, "integer");
        DatabaseUtil.createTable(db, tableName, values, seqIdColumn + " integer primary key autoincrement");
    }

    private boolean acquirePermit() {
        // Both paths set this true: an interrupt leads to an uninterruptible wait and a restored
        // interrupt flag, so the permit is always held on return.
        boolean result = false;
        try {
            semaphore.acquire();
            result = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            semaphore.acquireUninterruptibly();
            result = true;
            Thread.currentThread().interrupt();
        }
        return result;
    }

    private void releasePermit() {
        // Called once from each finally block to match the acquire at the top of its try.
        semaphore.release();
    }

    /**
     * Unlike the single add, this inserts without a duplicate check, so a reading already stored
     * at the same time gets a second row.
     */
    public void addVisceralFatInfosToDB(ArrayList<VisceralFatInfo> visceralFatInfos) {
        try {
            acquirePermit();
            // The whole list is written under one permit with no transaction; if an exception
            // stops the loop at item 3 of 5, items 1 and 2 stay stored.
            for (int i = 0; i < visceralFatInfos.size(); i++) {
                ContentValues values = new ContentValues();
                VisceralFatInfo visceralFatInfo = visceralFatInfos.get(i);
                values.put(userIdColumn, visceralFatInfo.getUserId());
                values.put(visceralFatColumn, visceralFatInfo.getVisceralFatRate());
                values.put(colorValuePerColumn, visceralFatInfo.getColorValuePer());
                values.put(colorValueColumn, visceralFatInfo.getColorValue());
                values.put(rangeDescColumn, visceralFatInfo.getRangeDesc());
                values.put(valueDescColumn, visceralFatInfo.getShortDesc());
                values.put(insertDtColumn, visceralFatInfo.getInsertDt());
                database.insert(tableName, null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    public void addVisceralFatInfoToDB(VisceralFatInfo mVisceralFatInfo) {
        Cursor cursor = null;
        try {
            acquirePermit();
            String sql = "SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? AND " + insertDtColumn + " = ?";
            // Both values are bound as strings, for example user 5 and time 1000 become "5" and
            // "1000".
            cursor = database.rawQuery(sql, new String[]{String.valueOf(mVisceralFatInfo.getUserId()), String.valueOf(mVisceralFatInfo.getInsertDt())});
            if (cursor.getCount() > 0) {
                // Returning here still runs finally, so the permit is released and the cursor
                // closed when the reading is skipped as a duplicate.
                return;
            }
            ContentValues values = new ContentValues();
            values.put(userIdColumn, mVisceralFatInfo.getUserId());
            values.put(visceralFatColumn, mVisceralFatInfo.getVisceralFatRate());
            values.put(colorValuePerColumn, mVisceralFatInfo.getColorValuePer());
            values.put(colorValueColumn, mVisceralFatInfo.getColorValue());
            values.put(rangeDescColumn, mVisceralFatInfo.getRangeDesc());
            values.put(valueDescColumn, mVisceralFatInfo.getShortDesc());
            values.put(insertDtColumn, mVisceralFatInfo.getInsertDt());
            database.insert(tableName, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * 删除已经上传的内脏脂肪信息
     */
    public void delUploadedVisceralFat(int userId) {
        try {
            acquirePermit();
            // Only that user's rows matching color_value > 0 are removed; the rest of the user's
            // rows stay.
            String where = userIdColumn + "=" + userId + " AND " + colorValueColumn + " > 0";
            database.delete(tableName, where, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 根据用户id删除历史内脏脂肪
     */
    public void delVisceralFatInfoByUserId(int userId) {
        try {
            acquirePermit();
            String where = userIdColumn + "=" + userId;
            database.delete(tableName, where, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    public void delVisceralFat(int userId, long insert_dt) {
        try {
            acquirePermit();
            // Deletes by the same user-and-time pair that addVisceralFatInfoToDB checks for
            // duplicates.
            String where = userIdColumn + "=" + userId + " AND " + insertDtColumn + "=" + insert_dt;
            database.delete(tableName, where, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 获取记录
     *
     * @return 查询结果
     */
    public ArrayList<VisceralFatInfo> getAllRecords(int userId) {
        // An empty order string gives the query no ORDER BY clause, so rows come back in SQLite's
        // own order.
        return getAllRecords(userId, "", false);
    }

    /**
     * 获取记录
     *
     * @return 查询结果
     */
    public ArrayList<VisceralFatInfo> getAllRecords(int userId, String orderBy, boolean DESC) {
        // Created before the try, so callers get an empty list rather than null when no rows match
        // or the query fails.
        ArrayList<VisceralFatInfo> cacheList = new ArrayList<VisceralFatInfo>();
        Cursor cursor = null;
        try {
            acquirePermit();
            String where = userIdColumn + "=" + userId;
            // The direction is appended to the column text, so orderBy "insert_dt" with DESC true
            // yields "insert_dt DESC".
            cursor = database.query(tableName, null, where, null, null, null, orderBy + (DESC ? " DESC" : ""));
            while (cursor.moveToNext()) {
                VisceralFatInfo visceralFatInfo = new VisceralFatInfo();
                // The seqid column is not copied, so the returned objects carry no row key beyond
                // user id and time.
                visceralFatInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                visceralFatInfo.setVisceralFatRate(cursor.getInt(cursor.getColumnIndex(visceralFatColumn)));
                visceralFatInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                visceralFatInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                visceralFatInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                visceralFatInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
                visceralFatInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
                cacheList.add(visceralFatInfo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return cacheList;
    }


    /**
     * 获取最后一条内脏脂肪
     */
    public VisceralFatInfo getLastVisceralFatInfo(int userId) {
        Cursor cursor = null;
        VisceralFatInfo mVisceralFatInfo = null;
        try {
            acquirePermit();
            // Sorted by time ascending, and the loop keeps only the last row, so the newest
            // reading is returned: times 100, 200, 300 yield 300.
            String sql = "SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? ORDER BY " + insertDtColumn + " ASC";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(userId)});
            // Every row is read and converted, but only the final object survives; null is
            // returned when the user has no readings.
            while (cursor.moveToNext()) {
                mVisceralFatInfo = new VisceralFatInfo();
                mVisceralFatInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                mVisceralFatInfo.setVisceralFatRate(cursor.getInt(cursor.getColumnIndex(visceralFatColumn)));
                mVisceralFatInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                mVisceralFatInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                mVisceralFatInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                mVisceralFatInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
                mVisceralFatInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return mVisceralFatInfo;
    }

    /**
     * 获取特定时间的内脏脂肪信息
     */
    public VisceralFatInfo getVFInfoByInsertDt(int userId, long insertDt) {
        Cursor cursor = null;
        VisceralFatInfo mVisceralFatInfo = null;
        try {
            acquirePermit();
            String sql = "SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? AND " + insertDtColumn + " = ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(insertDt)});
            // If the batch add stored several rows at this time, the last one the cursor yields is
            // returned.
            while (cursor.moveToNext()) {
                mVisceralFatInfo = new VisceralFatInfo();
                mVisceralFatInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                mVisceralFatInfo.setVisceralFatRate(cursor.getInt(cursor.getColumnIndex(visceralFatColumn)));
                mVisceralFatInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                mVisceralFatInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                mVisceralFatInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                mVisceralFatInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
                mVisceralFatInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Released before closing the cursor; both happen whether or not the query threw.
            releasePermit();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return mVisceralFatInfo;
    }
}
