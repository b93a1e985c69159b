/*
 * Stores a user's protein entries in a local SQLite table and reads them back as ProteinInfo
 * objects. Each entry carries a protein value, color value and percentage, two text descriptions
 * and an insert time, and rows are keyed in practice by user id plus insert time. Every public
 * method holds the instance's single-permit semaphore around one database operation on the shared
 * handle and releases it, then closes any cursor, in finally. Inserts come as a batch without
 * checks or as a single entry that skips a user and time already present. Deletes go by user
 * alone, by user and time, or by a positive color value. Reads return all rows with optional
 * ordering, the row with the largest insert time, or the row at one time. Exceptions are printed
 * and swallowed, so failures show up as missing rows, empty lists or null.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBProtein {
    private SQLiteDatabase database;                        // 用于操作当前的打开的数据库,已经打开的要进行写操作的数据库
    /**
     * One permit per instance: calls through the same object are serialized, calls through
     * different objects are not.
     */
    private Semaphore accessSemaphore = new Semaphore(1);   // 访问数据库的信号量
    public  DBProtein(SQLiteDatabase database) {
        super();
        this.database = database;
    }

    private final static String tableName = "t_user_protein";
    private final static String seqIdColumn = "seqid";
    private final static String userIdColumn = "user_id";
    private final static String proteinValueColumn = "protein_value";
    private final static String colorValuePerColumn = "color_value_per";
    private final static String shortDescColumn = "short_desc";
    private final static String rangeDescColumn = "range_desc";
    private final static String colorValueColumn = "color_value";
    private final static String insertDtColumn = "insert_dt";

    /**
     * Static schema setup; DatabaseUtil adds seqid as an autoincrement primary key, and insert_dt
     * is the only bigint column.
     */
    public static void createProteinTable(SQLiteDatabase database) {
        ContentValues columnDefine = new ContentValues();
        columnDefine.put(userIdColumn, "integer");
        columnDefine.put(proteinValueColumn, "text");
        columnDefine.put(colorValuePerColumn, "text");
        columnDefine.put(rangeDescColumn, "text");
        columnDefine.put(colorValueColumn, "text");
        columnDefine.put(shortDescColumn, "text");
        columnDefine.put(insertDtColumn, "bigint");

        DatabaseUtil.createTable(database, tableName, columnDefine, seqIdColumn + " integer primary key autoincrement");
    }
    // 得到访问信号量
    private boolean acquirePermit() {
        try {
            accessSemaphore.acquire();
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt flag is restored before waiting; acquireUninterruptibly still blocks
            // until the permit is free, so the method always returns holding it and the callers'
            // finally release stays balanced.
            Thread.currentThread().interrupt();
            accessSemaphore.acquireUninterruptibly();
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
     * 增加个人蛋白列表信息
     */
    public void addProteinInfosToDB(ArrayList<ProteinInfo> proteinInfoArrayList) {
        try {
            acquirePermit(); // 请求得到操作数据库的权限
            // Each entry is inserted with no duplicate check, unlike addProteinInfoToDB; an empty
            // list inserts nothing, and an exception ends the loop while rows already inserted
            // stay.
            for (int i = 0; i < proteinInfoArrayList.size(); i++) {

                ContentValues vals = new ContentValues();

                ProteinInfo proteinInfo = proteinInfoArrayList.get(i);
                vals.put(userIdColumn, proteinInfo.getUserId());
                vals.put(proteinValueColumn, proteinInfo.getProteinValue());
                vals.put(colorValuePerColumn, proteinInfo.getColorValuePer());
                vals.put(rangeDescColumn, proteinInfo.getRangeDesc());
                vals.put(colorValueColumn, proteinInfo.getColorValue());
                vals.put(shortDescColumn, proteinInfo.getShortDesc());
                vals.put(insertDtColumn, proteinInfo.getInsertDt());

                database.insert(tableName, null, vals);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 增加个人蛋白信息
     */
    public void addProteinInfoToDB(ProteinInfo proteinInfo) {

        Cursor c = null;
        try {
            acquirePermit(); // 请求得到操作数据库的权限
            // User id and insert time are the de-duplication key: an entry is skipped if any row
            // already has the same pair, whatever its other values.
            c = database
                    .rawQuery(
                            "SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? AND " + insertDtColumn + " = ?",
                            new String[]{String.valueOf(proteinInfo.getUserId()),
                                    String.valueOf(proteinInfo.getInsertDt())});
            // 已存在同一录入时间的记录，不再添加
            if (c.getCount() > 0) {
                // Returning from inside try still runs the finally block, so the permit is
                // released and the cursor closed.
                return;
            }
            ContentValues vals = new ContentValues();
            vals.put(userIdColumn, proteinInfo.getUserId());
            vals.put(proteinValueColumn, proteinInfo.getProteinValue());
            vals.put(colorValuePerColumn, proteinInfo.getColorValuePer());
            vals.put(rangeDescColumn, proteinInfo.getRangeDesc());
            vals.put(colorValueColumn, proteinInfo.getColorValue());
            vals.put(shortDescColumn, proteinInfo.getShortDesc());
            vals.put(insertDtColumn, proteinInfo.getInsertDt());

            // The check and the insert both run under one permit, so two calls on the same
            // instance cannot both insert the same user and time.
            database.insert(tableName, null, vals);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
            if (c != null && !c.isClosed())
                c.close();
        }

    }

    /**
     * 去除已经上传成功的数据
     */
    public void delUploadedProtein(int userId) {
        try {
            acquirePermit(); // 请求得到操作数据库的权限
            // 删除颜色值大于0的数据
            database.delete(tableName,
                    userIdColumn + "=" + userId + " AND " + colorValueColumn + " > 0"
                    , null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 删除用户的所有蛋白记录
     */
    public void delAllProteinInfo(int userId) {
        try {
            acquirePermit(); // 请求得到操作数据库的权限
            // Removes every protein row of the user, whatever its insert time or color value.
            database.delete(tableName,
                    userIdColumn + "=" + userId
                    , null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 删除指定录入时间的蛋白记录
     */
    public void delProtein(int userId, long insertDt) {
        try {
            acquirePermit(); // 请求得到操作数据库的权限
            // Matches the insert time exactly, the same key addProteinInfoToDB uses to reject
            // duplicates.
            database.delete(tableName,
                    userIdColumn + "=" + userId
                    + " AND " + insertDtColumn + "=" + insertDt
                    , null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 获取所有已录入蛋白信息
     */
    public ArrayList<ProteinInfo> getAllRecords(int userId) {
        // Passing an empty field leaves the query with no ORDER BY, because SQLiteDatabase.query
        // drops an empty orderBy, so row order is whatever SQLite yields.
        return getAllRecords(userId, "", false);
    }

    /**
     * 获取所有已录入蛋白信息 根据 字段 来升序或者降序排序
     */
    public ArrayList<ProteinInfo> getAllRecords(int userId, String field, boolean desc) {

        ArrayList<ProteinInfo> proteinInfos = new ArrayList<>();

        Cursor cursor = null;
        try {
            acquirePermit(); // 请求得到操作数据库的权限

            StringBuffer sqlBuffer = new StringBuffer();
            // The WHERE clause travels inside the table argument, so query builds SELECT * FROM
            // t_user_protein WHERE user_id = N followed by any ORDER BY.
            sqlBuffer.append(tableName + "  WHERE  " + userIdColumn + " = " + userId);

            // The field text is used as given; getAllRecords(5, "insert_dt", true) orders by
            // insert_dt DESC, and desc = false adds no keyword, so SQLite sorts ascending.
            cursor = database.query(sqlBuffer.toString(), null, null, null, null, null, field + (desc ? " DESC" : ""));

            while (cursor.moveToNext()) {
                ProteinInfo proteinInfo = new ProteinInfo();
                proteinInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                proteinInfo.setProteinValue(cursor.getFloat(cursor.getColumnIndex(proteinValueColumn)));
                proteinInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                proteinInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                proteinInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                proteinInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(shortDescColumn)));
                proteinInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
                proteinInfos.add(proteinInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return proteinInfos;
    }

    /**
     * 获取用户最新蛋白信息
     *
     * @param userId
     */
    public ProteinInfo getLatestProteinInfo(int userId) {
        Cursor cursor = null;
        ProteinInfo proteinInfo = null;
        try {
            acquirePermit(); // 请求得到操作数据库的权限
            // Sorting ascending and overwriting on each row leaves the last row, the one with the
            // largest insert_dt; with times 100, 300 and 200, the row at 300 is returned.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? ORDER BY "
                            + insertDtColumn + " ASC",
                    new String[]{String.valueOf(userId)});

            while (cursor.moveToNext()) {

                proteinInfo = new ProteinInfo();
                proteinInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                proteinInfo.setProteinValue(cursor.getFloat(cursor.getColumnIndex(proteinValueColumn)));
                proteinInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                proteinInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                proteinInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                proteinInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(shortDescColumn)));
                proteinInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        // Null when the user has no rows or the query failed.
        return proteinInfo;
    }

    /**
     * 根据录入时间得到蛋白信息
     */
    public ProteinInfo getProteinInfoByInsertDt(int userId, long insertDt) {
        Cursor cursor = null;
        ProteinInfo proteinInfo = null;
        try {
            acquirePermit(); // 请求得到操作数据库的权限
            cursor = database
                    .rawQuery("SELECT * FROM " + tableName + " WHERE " + userIdColumn + " = ? AND " + insertDtColumn + " = ?",
                            new String[]{String.valueOf(userId), String.valueOf(insertDt)});
            // With several rows at the same insert time, the last one read wins; with none the
            // result stays null.
            while (cursor.moveToNext()) {
                proteinInfo = new ProteinInfo();
                proteinInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                proteinInfo.setProteinValue(cursor.getFloat(cursor.getColumnIndex(proteinValueColumn)));
                proteinInfo.setColorValue(cursor.getInt(cursor.getColumnIndex(colorValueColumn)));
                proteinInfo.setColorValuePer(cursor.getFloat(cursor.getColumnIndex(colorValuePerColumn)));
                proteinInfo.setRangeDesc(cursor.getString(cursor.getColumnIndex(rangeDescColumn)));
                proteinInfo.setShortDesc(cursor.getString(cursor.getColumnIndex(shortDescColumn)));
                proteinInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(insertDtColumn)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releasePermit();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return proteinInfo;
    }

}
