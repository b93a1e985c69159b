/*
 * Keeps a local SQLite queue of measurement uploads that failed, so they can be listed and retried
 * later. Each row holds a user id, a measure type, JSON data, a measure time, a new-data flag, a
 * device id and step data. Each public method takes the single permit of this instance's
 * semaphore, runs one insert, query, delete or update on the shared database handle, and gives the
 * permit back in a finally block. Errors are caught and printed rather than thrown, so callers
 * only see an unchanged table, an empty or partial list, or false.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.PostFailedMeasureResult;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * @ClassName: DBPostFailedMeasureResult
 * @Description: 上传失败的日常监测的数据
 */
public class DBPostFailedMeasureResult {
    /**
     * Handle shared by every instance method; the class never opens or closes it, so the owner
     * must keep it open while this object is used.
     */
    private SQLiteDatabase database;                        // 用于操作当前的打开的数据库,已经打开的要进行写操作的数据库
    /**
     * With one permit, the public methods of one instance run one at a time; a second instance
     * built on the same database has its own semaphore and is not held back by this one.
     */
    private Semaphore accessSemaphore = new Semaphore(1);   // 访问数据库的信号量
    public DBPostFailedMeasureResult(SQLiteDatabase database) {
        super();
        this.database = database;
    }

    private final static String tableName = "t_user_measure_post_failed_data";
    private final static String seqIdColumn = "seqid";
    private final static String userIdColumn = "user_id";
    private final static String measureTypeColumn = "mesure_type";
    private final static String measureDataJsonColumn = "measure_data_json";
    private final static String measureDtColumn = "mesure_dt";
    private final static String isNewDataColumn = "is_new_data";
    private final static String deviceIdColumn = "device_id";
    private final static String stepDataColumn = "step_data";

    /**
     * Static so it can run before any instance exists; DatabaseUtil adds seqid as an autoincrement
     * integer primary key next to the listed columns, with measure_dt declared as text and
     * is_new_data as smallint.
     */
    public static void createPostFailedMeasureResultTable(SQLiteDatabase database) {
        ContentValues columnDefine = new ContentValues();
        columnDefine.put(userIdColumn, "integer");
        columnDefine.put(measureTypeColumn, "integer");
        columnDefine.put(measureDataJsonColumn, "text");
        columnDefine.put(measureDtColumn, "text");
        columnDefine.put(isNewDataColumn, "smallint");
        columnDefine.put(deviceIdColumn, "integer");
        columnDefine.put(stepDataColumn, "text");

        DatabaseUtil.createTable(database, tableName, columnDefine, seqIdColumn + " integer primary key autoincrement");
    }

    /**
     * 得到访问信号量
     */
    private boolean acquirePermit() {
        // Blocks until the single permit is free. If the thread is interrupted, the stack trace is
        // printed, the wait goes on and the interrupt status is restored instead of rethrowing.
        try {
            accessSemaphore.acquire();
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            accessSemaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
            return true;
        }
    }

    /**
     * 释放访问信号量
     */
    private void releasePermit() {
        accessSemaphore.release();
    }

    /**
     * 添加上传失败的检测数据
     *
     * @param postFailedMeasureResult
     */
    public void addPostFailedMeasureResult(PostFailedMeasureResult postFailedMeasureResult) {
        try {
            // Calling this inside the try is balanced by the release in finally, because
            // acquirePermit always returns holding the permit, even after an interrupt.
            acquirePermit();
            ContentValues vals = new ContentValues();
            vals.put(userIdColumn, postFailedMeasureResult.getUserId());
            vals.put(measureTypeColumn, postFailedMeasureResult.getMeasureType());
            vals.put(measureDataJsonColumn, postFailedMeasureResult.getJsonData());
            vals.put(measureDtColumn, postFailedMeasureResult.getMeasureDt());
            vals.put(isNewDataColumn, postFailedMeasureResult.getIsNewData());
            vals.put(deviceIdColumn, postFailedMeasureResult.getDeviceId());
            vals.put(stepDataColumn, postFailedMeasureResult.getStepData());

            // The insert result is not checked and any exception is only printed, so a caller
            // cannot tell whether the row was stored.
            database.insert(tableName, null, vals);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 获取用户上传失败的检测数据列表
     *
     * @param userId
     * @param isNewData 是否是新数据
     * @return
     */
    public ArrayList<PostFailedMeasureResult> getPostFailedMeasureResultsByUserId(int userId, int isNewData) {
        ArrayList<PostFailedMeasureResult> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            acquirePermit();
            // Only rows matching both the user and the flag come back, newest measure_dt first;
            // for example, (7, 1) returns user 7's rows with is_new_data = 1, latest measure time
            // at index 0.
            cursor = database
                    .rawQuery("SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? AND " + isNewDataColumn + " = ? " + "ORDER BY " + measureDtColumn + " DESC",
                            new String[]{String.valueOf(userId), String.valueOf(isNewData)});
            while (cursor.moveToNext()) {
                PostFailedMeasureResult postFailedMeasureResult = new PostFailedMeasureResult();
                // The user id is copied from the argument, which the WHERE clause already fixed,
                // and seqid is not read back, so rows are later found by user, type and time.
                postFailedMeasureResult.setUserId(userId);
                postFailedMeasureResult.setMeasureType(cursor.getInt(cursor.getColumnIndex(measureTypeColumn)));
                postFailedMeasureResult.setJsonData(cursor.getString(cursor.getColumnIndex(measureDataJsonColumn)));
                postFailedMeasureResult.setMeasureDt(cursor.getLong(cursor.getColumnIndex(measureDtColumn)));
                postFailedMeasureResult.setIsNewData(cursor.getInt(cursor.getColumnIndex(isNewDataColumn)));
                postFailedMeasureResult.setDeviceId(cursor.getInt(cursor.getColumnIndex(deviceIdColumn)));
                postFailedMeasureResult.setStepData(cursor.getString(cursor.getColumnIndex(stepDataColumn)));
                results.add(postFailedMeasureResult);
            }
        } catch (Exception e) {
            // After an exception the list still holds every row read before the failure, so a
            // partial list can be returned.
            e.printStackTrace();
        } finally {
            // Releasing before closing the cursor is harmless here because every row has already
            // been copied into results.
            releasePermit();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return results;
    }

    /**
     * 删除一行检测数据记录
     *
     * @param userId
     * @param measureType
     * @param measureDt
     */
    public boolean delPostFailedMeasureResult(int userId, int measureType, long measureDt) {
        boolean delSuccess = false; // 是否删除成功
        try {
            acquirePermit(); // 请求得到操作数据库的权限
            // The three numbers are joined straight into the WHERE text with no selection args;
            // every row matching user, type and time is removed, so duplicates go together and one
            // such call returns true.
            int row = database.delete(tableName,
                    userIdColumn + "=" + userId
                            + " AND " + measureTypeColumn + "=" + measureType
                            + " AND " + measureDtColumn + "=" + measureDt
                    , null);

            if (row > 0) // 删除的行数大于0 （删除成功）
                delSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
        }
        return delSuccess;
    }

    /**
     * 将新的检测数据修改为失败数据
     *
     * @param userId
     * @param measureDt
     */
    public void updateNewMeasureResultToFailed(int userId, long measureDt) {
        try {
            acquirePermit();

            ContentValues values = new ContentValues();
            // Sets the flag to 0 for every row of this user at this measure time, whatever its
            // type; such rows then appear under getPostFailedMeasureResultsByUserId(userId, 0)
            // instead of (userId, 1).
            values.put(isNewDataColumn, 0);
            database.update(tableName,
                    values,
                    userIdColumn + " = ?" + " AND " + measureDtColumn + " = ?",
                    new String[]{String.valueOf(userId), String.valueOf(measureDt)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
        }
    }
}
