/*
 * Stores one VIP status record per user in an SQLite table and maps it to and from UserVIPInfo
 * objects. The static method builds the table, and the instance methods insert, delete, load, or
 * update rows for a user id. Each instance method takes the single permit of this instance's
 * semaphore and releases it in finally, so one operation runs at a time per instance. Exceptions
 * are printed and swallowed, so a failed load returns null and a failed write just leaves the
 * table unchanged.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.concurrent.Semaphore;

public class DBUserVIPInfo {
    /**
     * Handle supplied by the caller; this class neither opens nor closes it.
     */
    private SQLiteDatabase database;
    /**
     * These names are shared by the create method and every read and write, so one rename changes
     * schema and queries together.
     */
    private final static String tableName = "t_user_vip_info";
    private final static String seqIdColumn = "seqid";
    private final static String userIdColumn = "user_id";
    private final static String isVipColumn = "isvip";
    private final static String advQuestionNumberColumn = "advquestion_number";
    private final static String questionAddNumberColumn = "questionadd_number";
    private final static String vipEndDaysColumn = "vip_enddays";
    private final static String vipLevelColumn = "vip_level";
    private final static String isVipPrerogativeInvalidColumn = "is_vip_prerogative_invalid";
    private final static String isVipOutOfTimeColumn = "is_vip_outoftime";
    private final static String isSettedHealthCareColumn = "is_setted_healthcare";

    /**
     * 用户信息表操作信号
     */
    private Semaphore semaphore = new Semaphore(1);

    public DBUserVIPInfo(SQLiteDatabase _database) {
        this.database = _database;
    }

    /**
     * 创建用户vip信息表
     */
    public static void createUserVIPTable(SQLiteDatabase db) {
        // Here ContentValues maps each column name to its SQL type and is passed as the column
        // definitions, with the autoincrement seqid key added separately.
        ContentValues values = new ContentValues();
        values.put(userIdColumn, "integer");
        values.put(isVipColumn, "integer");
        values.put(advQuestionNumberColumn, "integer");
        values.put(questionAddNumberColumn, "integer");
        // Declared bigint so the end-days value survives the getLong read in loadUserVIPInfo.
        values.put(vipEndDaysColumn, "bigint");
        values.put(vipLevelColumn, "integer");
        values.put(isVipPrerogativeInvalidColumn, "integer");
        values.put(isVipOutOfTimeColumn, "integer");
        values.put(isSettedHealthCareColumn, "integer");
        DatabaseUtil.createTable(db, tableName, values, seqIdColumn + " integer primary key autoincrement");
    }

    /**
     * Returns true once the permit is taken. An interrupt while waiting is restored once it is.
     */
    private boolean acquirePermit() {
        // Every path that returns sets this true, so callers can release in finally without
        // checking it.
        boolean result = false;
        try {
            semaphore.acquire();
            result = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // After an interrupt the wait is retried uninterruptibly so the permit is still taken,
            // then the flag is set again for the caller to see.
            semaphore.acquireUninterruptibly();
            result = true;
            Thread.currentThread().interrupt();
        }
        return result;
    }

    private void releasePermit() {
        semaphore.release();
    }

    /**
     * 添加vip信息到用户vip信息表中
     */
    public void addUserVIPToDB(UserVIPInfo userVIPInfo) {
        try {
            // Taken inside try so the finally below always releases it, keeping acquire and
            // release one-to-one.
            acquirePermit();
            ContentValues values = new ContentValues();
            values.put(userIdColumn, userVIPInfo.getUserId());
            values.put(isVipColumn, userVIPInfo.getIsVIP());
            values.put(advQuestionNumberColumn, userVIPInfo.getAdvQuestionNumber());
            values.put(questionAddNumberColumn, userVIPInfo.getQuestionAddNumber());
            values.put(vipEndDaysColumn, userVIPInfo.getEndDays());
            values.put(vipLevelColumn, userVIPInfo.getVIPLevel());
            values.put(isVipPrerogativeInvalidColumn, userVIPInfo.getIsVIPPrerogativeInvalid());
            values.put(isVipOutOfTimeColumn, userVIPInfo.getIsVIPOutOfTime());
            values.put(isSettedHealthCareColumn, userVIPInfo.getIsSettedHealthCare());
            // No check for an existing row, so calling this twice for a user leaves two rows;
            // loadUserVIPInfo then returns whichever the cursor yields last.
            database.insert(tableName, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 删除用户vip信息
     */
    public void deleteUserVIP(int userId) {
        try {
            acquirePermit();
            // Removes every row with this user id, duplicates included.
            database.delete(tableName, userIdColumn + "=" + userId, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
        }
    }

    /**
     * 从数据库中加载用户vip信息
     */
    public UserVIPInfo loadUserVIPInfo(int userId) {
        UserVIPInfo userVIPInfo = null;
        Cursor cursor = null;
        try {
            acquirePermit();
            // The table argument carries the WHERE clause with the user id; the null arguments
            // select all columns with no ordering.
            cursor = database.query(tableName + "  WHERE  " + userIdColumn + " = " + userId, null, null, null, null, null, null);
            // Each row replaces the previous object, so with several matches the last wins and
            // with none the result stays null.
            while (cursor.moveToNext()) {
                userVIPInfo = new UserVIPInfo();
                userVIPInfo.setMSeqId(cursor.getInt(cursor.getColumnIndex(seqIdColumn)));
                userVIPInfo.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                userVIPInfo.setIsVIP(cursor.getInt(cursor.getColumnIndex(isVipColumn)));
                userVIPInfo.setAdvQuestionNumber(cursor.getInt(cursor.getColumnIndex(advQuestionNumberColumn)));
                userVIPInfo.setQuestionAddNumber(cursor.getInt(cursor.getColumnIndex(questionAddNumberColumn)));
                userVIPInfo.setEndDays(cursor.getLong(cursor.getColumnIndex(vipEndDaysColumn)));
                userVIPInfo.setVIPLevel(cursor.getInt(cursor.getColumnIndex(vipLevelColumn)));
                userVIPInfo.setIsVIPPrerogativeInvalid(cursor.getInt(cursor.getColumnIndex(isVipPrerogativeInvalidColumn)));
                userVIPInfo.setIsVIPOutOfTime(cursor.getInt(cursor.getColumnIndex(isVipOutOfTimeColumn)));
                userVIPInfo.setIsSettedHealthCare(cursor.getInt(cursor.getColumnIndex(isSettedHealthCareColumn)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releasePermit();
            // Runs even after an exception, so the cursor is closed on every path that opened it.
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }
        return userVIPInfo;
    }

    /**
     * 更新高级问诊题数目
     */
    public void updateAdvanceQuestionNum(int userId, int advanceQuesNum) {
        try {
            acquirePermit();
            ContentValues values = new ContentValues();
            values.put(advQuestionNumberColumn, advanceQuesNum);
            // Changes only the advanced question count in all rows for the user; if none exist
            // nothing is inserted.
            database.update(tableName, values, userIdColumn + " = " + userId, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            releasePermit();
        }
    }

}
