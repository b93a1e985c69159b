/*
 * Stores and reads one user's muscle-rate records in a SQLite table whose rows are keyed by an
 * autoincrement seqid, and maps each row to and from a MuscleRateInfo field by field. The static
 * createMuscleRateTable must run on the database before any instance method touches the table.
 * Each public method takes the instance's one-permit semaphore, runs its SQL, and then releases
 * the permit in finally; getAllRecords(int) does this through its overload. Exceptions are printed
 * and swallowed, so callers get an empty list, null or no effect instead of an error.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * 肌肉率数据库操作类
 */
public class DBMuscleRate {
    /**
     * Table and column names shared by the table definition, the inserts, the delete filters and
     * the cursor lookups; renaming one changes all of them.
     */
    private static final String tableName = "t_user_muscle_rate";
    private static final String seqIdColumn = "seqid";
    private static final String userIdColumn = "user_id";
    private static final String muscleRateValueColumn = "muscle_rate_value";
    private static final String colorValuePerColumn = "color_value_per";
    private static final String colorValueColumn = "color_value";
    private static final String rangeDescColumn = "range_desc";
    private static final String valueDescColumn = "value_desc";
    private static final String insertDtColumn = "insert_dt";


    private SQLiteDatabase database;
    /**
     * A single permit, so at most one method of this instance uses the database at a time. A
     * second DBMuscleRate wrapping the same database has its own semaphore and is not held back by
     * this one.
     */
    private Semaphore dbLock = new Semaphore(1);

    public DBMuscleRate(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 创建 肌肉率数据表.<br>
     *
     * @param database SQLiteDatabase 引用
     */
    public static void createMuscleRateTable(SQLiteDatabase database) {
        // Here the keys are column names and the values are SQL type names, not data; seqid is
        // passed separately to DatabaseUtil.createTable as the primary-key definition.
        ContentValues cv = new ContentValues();
        cv.put(userIdColumn, "integer");
        cv.put(muscleRateValueColumn, "integer");
        cv.put(colorValuePerColumn, "text");
        cv.put(colorValueColumn, "text");
        cv.put(rangeDescColumn, "text");
        cv.put(valueDescColumn, "text");
        cv.put(insertDtColumn, "integer");
        DatabaseUtil.createTable(database, tableName, cv, seqIdColumn + " integer primary key autoincrement");
    }


    /**
     * 获取数据库资源.<br>
     *
     * @return -
     */
    private boolean acquireLock() {
        // Always returns with the permit held. An interrupt while waiting is restored once the permit is taken.
        try {
            dbLock.acquire();
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            dbLock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        // Both paths return true, so callers ignore the result.
        return true;
    }

    /**
     * 返回数据库资源.<br>
     */
    private void releaseLock() {
        // Must pair with exactly one acquireLock; each caller does this in finally.
        dbLock.release();
    }


    /**
     * 新增MuscleRateInfo.<br>
     *
     * @param muscleRateInfoList ArrayList MuscleRateInfo数据列表
     */
    public void addMuscleRateInfosToDB(ArrayList<MuscleRateInfo> muscleRateInfoList) {

        try {
            // acquireLock cannot throw, so the finally release always matches a permit that is
            // actually held.
            acquireLock();

            // There is no transaction around the loop. If an element throws, for example a null
            // entry, the loop stops and the rows already inserted stay; a null list is caught the
            // same way and inserts nothing.
            for (int i = 0; i < muscleRateInfoList.size(); i++) {
                ContentValues values = new ContentValues();
                MuscleRateInfo muscleRateInfo = muscleRateInfoList.get(i);
                values.put(userIdColumn, muscleRateInfo.getUserId());
                values.put(muscleRateValueColumn, muscleRateInfo.getMuscleRate());
                values.put(colorValuePerColumn, muscleRateInfo.getColorValuePer());
                values.put(colorValueColumn, muscleRateInfo.getColorValue());
                values.put(rangeDescColumn, muscleRateInfo.getRangeDesc());
                // The short description is stored in the value_desc column and is read back from
                // it into setShortDesc.
                values.put(valueDescColumn, muscleRateInfo.getShortDesc());
                values.put(insertDtColumn, muscleRateInfo.getInsertDt());

                // The result is ignored; SQLiteDatabase.insert reports a failed row as -1 rather
                // than throwing, and the loop goes on.
                database.insert(tableName, null, values);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }


    /**
     * 新增MuscleRateInfo，已存在相同userId和insertDt的记录时不插入.<br>
     *
     * @param muscleRateInfo MuscleRateInfo数据
     */
    public void addMuscleRateInfoToDB(MuscleRateInfo muscleRateInfo) {

        Cursor cursor = null;

        try {
            acquireLock();

            // Duplicates are found by the pair of user_id and insert_dt. The check and the insert
            // run under the same permit, so two calls on this instance can't both pass it. For
            // example, if a row for user 5 at 1000 exists, a second call with 5 and 1000 inserts
            // nothing.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE "
                            + userIdColumn + " = ? AND "
                            + insertDtColumn + " = ?",
                    new String[]{String.valueOf(muscleRateInfo.getUserId()), String.valueOf(muscleRateInfo.getInsertDt())});
            if (cursor.getCount() > 0) {
                // Returning from inside try still runs finally, which releases the permit and
                // closes the cursor.
                return;
            }
            ContentValues values = new ContentValues();
            values.put(userIdColumn, muscleRateInfo.getUserId());
            values.put(muscleRateValueColumn, muscleRateInfo.getMuscleRate());
            values.put(colorValuePerColumn, muscleRateInfo.getColorValuePer());
            values.put(colorValueColumn, muscleRateInfo.getColorValue());
            values.put(rangeDescColumn, muscleRateInfo.getRangeDesc());
            values.put(valueDescColumn, muscleRateInfo.getShortDesc());
            values.put(insertDtColumn, muscleRateInfo.getInsertDt());

            database.insert(tableName, null, values);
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
     * 根据userId删除已上传的有效肌肉率
     *
     * @param userId 用户ID
     */
    public void delUploadedMuscleRate(int userId) {

        try {
            acquireLock();
            // Removes only this user's rows whose color_value compares above zero. Rows where it
            // is zero, negative or NULL stay.
            database.delete(tableName, userIdColumn + "=" + userId + " AND " + colorValueColumn + " > 0", null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * 根据userId删除肌肉率
     *
     * @param userId 用户ID
     */
    public void delMuscleRateInfoByUserId(int userId) {

        try {
            acquireLock();
            // Removes every row of the user, whatever its color_value or insert_dt.
            database.delete(tableName, userIdColumn + "=" + userId, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }


    /**
     * 根据userId,insertDt删除肌肉率
     *
     * @param userId   用户ID
     * @param insertDt 插入时间
     */
    public void delMuscleRate(int userId, long insertDt) {

        try {
            acquireLock();
            // Both conditions must match, so only the rows at that exact insert_dt go. Since
            // addMuscleRateInfosToDB does no duplicate check, there can be more than one.
            database.delete(tableName, userIdColumn + "=" + userId + " AND " + insertDtColumn + "=" + insertDt, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * 获取所有数据.<br>
     */
    public ArrayList<MuscleRateInfo> getAllRecords(int userId) {
        // An empty orderBy adds no ORDER BY clause, so the row order is whatever SQLite returns.
        return getAllRecords(userId, "", false);
    }


    /**
     * 获取所有数据.<br>
     */
    public ArrayList<MuscleRateInfo> getAllRecords(int userId, String orderBy, boolean isDesc) {
        ArrayList<MuscleRateInfo> muscleRateInfoList = new ArrayList<>();

        Cursor cursor = null;
        try {
            acquireLock();

            // orderBy is placed raw into the ORDER BY clause, with " DESC" appended only when
            // isDesc is set. For example, "insert_dt" with true gives "insert_dt DESC". If orderBy
            // is empty while isDesc is true, the clause is just " DESC": the query throws and an
            // empty list comes back.
            cursor = database.query(tableName, null, userIdColumn + "=" + userId, null,
                    null, null, orderBy + (isDesc ? " DESC" : ""));
            while (cursor.moveToNext()) {

                MuscleRateInfo muscleRateInfo = new MuscleRateInfo();
                muscleRateInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                muscleRateInfo.setMuscleRate(cursor.getInt(cursor.getColumnIndex(muscleRateValueColumn)));
                // color_value_per and color_value are text columns; getFloat and getInt depend on
                // SQLite converting the stored text.
                muscleRateInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                muscleRateInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                muscleRateInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                muscleRateInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
                muscleRateInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));

                muscleRateInfoList.add(muscleRateInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        // Never null. It is empty when the user has no rows or the query failed, and holds only
        // the rows read before an error that happens mid-loop.
        return muscleRateInfoList;
    }

    /**
     * 获取对应用户insertDt最大的肌肉率数据信息.<br>
     *
     * @param userId 用户Id
     */
    public MuscleRateInfo getLastMuscleRateInfo(int userId) {

        MuscleRateInfo muscleRateInfo = null;
        Cursor cursor = null;

        try {
            acquireLock();
            // Rows come in ascending insert_dt order, and each pass replaces the result, so the
            // last row read has the largest insert_dt. For rows at 100, 200 and 300 the 300 row is
            // returned; with no rows the method returns null.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE "
                            + userIdColumn + " = ? ORDER BY "
                            + insertDtColumn + " ASC",
                    new String[]{String.valueOf(userId)});
            while (cursor.moveToNext()) {
                muscleRateInfo = new MuscleRateInfo();
                muscleRateInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                muscleRateInfo.setMuscleRate(cursor.getInt(cursor.getColumnIndex(muscleRateValueColumn)));
                muscleRateInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                muscleRateInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                muscleRateInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                muscleRateInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
                muscleRateInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return muscleRateInfo;
    }

    /**
     * 根据dt拿到对应数据
     */
    public MuscleRateInfo getMRInfoByInsertDt(int userId, long dt) {
        MuscleRateInfo muscleRateInfo = null;
        Cursor cursor = null;

        try {
            acquireLock();
            // If several rows share this user and time, the one read last is returned; if none
            // match, null is returned.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE "
                            + userIdColumn + " = ? AND " + insertDtColumn + " = ?",
                    new String[]{String.valueOf(userId), String.valueOf(dt)});
            while (cursor.moveToNext()) {
                muscleRateInfo = new MuscleRateInfo();
                muscleRateInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                muscleRateInfo.setMuscleRate(cursor.getInt(cursor.getColumnIndex(muscleRateValueColumn)));
                muscleRateInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                muscleRateInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                muscleRateInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                muscleRateInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(valueDescColumn)));
                muscleRateInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return muscleRateInfo;
    }
}
