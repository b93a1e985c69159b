/*
 * Keeps a per-user table of data notifications: each row holds a device id, a begin/end time span,
 * the number of records the notification announced, and a pulled flag. Callers add rows, list them
 * by pulled state, sum the unpulled counts, check for an exact span, mark or delete spans, and
 * decrement the count of whichever notification covers a single time. createNewDataTable must run
 * before any instance method uses the table. Each public method runs under the instance's
 * one-permit semaphore, which is released in finally, and exceptions are printed and swallowed.
 * Different methods match spans differently: delete and update take rows lying within a range, the
 * existence check needs an exact match, and the count decrement takes rows covering a point.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.NewDataInfo;
import cn.velmeria.health.util.common.DatabaseUtil;
import cn.velmeria.health.util.log.Loger;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * seqid is never copied into NewDataInfo, so callers refer to a notification by user and time
 * span; only updateNewDataCount uses seqid internally.
 */
public class DBNewData {
    //表名
    private static final String tableName = "t_user_new_measuredata_info";
    //seqId
    private static final String seqIdColumn = "seqid";
    //用户Id
    private static final String userIdColumn = "user_id";
    //设备Id
    private static final String deviceIdColumn = "device_id";
    //数据通知开始时间
    private static final String beginDateColumn = "begin_date";
    //数据通知结束时间
    private static final String endDateColumn = "end_date";
    //数据通知包含的数据条数
    private static final String notiDataCountColumn = "noti_data_count";
    //标识对应数据是否已经拉取
    private static final String isPullColumn = "is_pull";

    private SQLiteDatabase database;
    /**
     * One permit per instance, so only calls made through this same object are serialized.
     */
    private Semaphore dbLock = new Semaphore(1);

    public DBNewData(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 创建 未通过前台拉取到本地的对应数据信息列表.<br>
     *
     * @param database SQLiteDatabase 引用
     */
    public static void createNewDataTable(SQLiteDatabase database) {
        ContentValues cv = new ContentValues();
        cv.put(userIdColumn, "integer");
        cv.put(deviceIdColumn, "integer");
        // begin_date and end_date are declared text, but they are read back with getLong and
        // compared with numbers in the range filters.
        cv.put(beginDateColumn, "text");
        cv.put(endDateColumn, "text");
        cv.put(notiDataCountColumn, "integer");
        cv.put(isPullColumn, "integer");
        DatabaseUtil.createTable(database, tableName, cv, seqIdColumn + " integer primary key autoincrement");
    }


    /**
     * 获取数据库资源.<br>
     *
     * @return -
     */
    private boolean acquireLock() {
        try {
            dbLock.acquire();
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // After an interrupt the method still waits for the permit, without interruption, and
            // then sets the interrupt flag again. It therefore always returns holding the permit,
            // which the caller's finally release expects.
            dbLock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /**
     * 返回数据库资源.<br>
     */
    private void releaseLock() {
        dbLock.release();
    }

    /**
     * 新增NewDataInfo.<br>
     *
     * @param newDataInfo 新增NewDataInfo数据
     */
    public void addNewDataInfo(NewDataInfo newDataInfo) {

        // There is no duplicate check; isNewDataInfoExist can be used first to avoid a second row
        // for the same span.
        try {
            acquireLock();

            ContentValues values = new ContentValues();
            values.put(userIdColumn, newDataInfo.getUserId());
            values.put(deviceIdColumn, newDataInfo.getDeviceId());
            values.put(beginDateColumn, newDataInfo.getBeginDt());
            values.put(endDateColumn, newDataInfo.getEndDt());
            values.put(notiDataCountColumn, newDataInfo.getDataCount());
            values.put(isPullColumn, newDataInfo.getIsPull());

            database.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * 新增NewDataInfo.<br>
     *
     * @param newDataInfoList 新增NewDataInfo数据列表
     */
    public void addNewDataInfos(ArrayList<NewDataInfo> newDataInfoList) {

        try {
            acquireLock();

            // Each notification is inserted separately with no transaction. An exception stops the
            // loop and leaves the earlier rows in place.
            for (NewDataInfo newDataInfo : newDataInfoList) {

                ContentValues values = new ContentValues();
                values.put(userIdColumn, newDataInfo.getUserId());
                values.put(deviceIdColumn, newDataInfo.getDeviceId());
                values.put(beginDateColumn, newDataInfo.getBeginDt());
                values.put(endDateColumn, newDataInfo.getEndDt());
                values.put(notiDataCountColumn, newDataInfo.getDataCount());
                values.put(isPullColumn, newDataInfo.getIsPull());

                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * 获取对应用户，没有完成拉取任务的或者拉取任务未完成的新的NewDataInfo数据.<br>
     *
     * @param userId 用户id
     * @param isPull 是否已经从设备上拉取下来了
     * @return 满足条件的NewDataInfo数据列表
     */
    public ArrayList<NewDataInfo> getNewDataInfos(int userId, int isPull) {
        // The list is created only after rawQuery succeeds. If the query throws, null is returned;
        // otherwise a list comes back, possibly empty.
        ArrayList<NewDataInfo> newDataInfoList = null;
        Cursor cursor = null;
        try {
            acquireLock();
            // Rows are sorted by end_date ascending, the SQL default.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE "
                            + userIdColumn + " = ? AND "
                            + isPullColumn + " = ? ORDER BY "
                            + endDateColumn,
                    new String[]{String.valueOf(userId), String.valueOf(isPull)});
            newDataInfoList = new ArrayList<>();
            while (cursor.moveToNext()) {
                NewDataInfo newDataInfo = new NewDataInfo();
                // The userId comes from the argument and not the cursor; it is the same value
                // because the query filters on it.
                newDataInfo.setUserId(userId);
                newDataInfo.setDeviceId(cursor.getInt(cursor.getColumnIndex(deviceIdColumn)));
                newDataInfo.setBeginDt(cursor.getLong(cursor.getColumnIndex(beginDateColumn)));
                newDataInfo.setEndDt(cursor.getLong(cursor.getColumnIndex(endDateColumn)));
                newDataInfo.setDataCount(cursor.getInt(cursor.getColumnIndex(notiDataCountColumn)));
                newDataInfo.setIsPull(cursor.getInt(cursor.getColumnIndex(isPullColumn)));

                newDataInfoList.add(newDataInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return newDataInfoList;
    }

    /**
     * 获取某一用户未从设备上拉取下来的数据的条数.<br>
     *
     * @param userId 用户id
     * @return -
     */
    public int getNewDataCount(int userId) {
        int newDataCount = 0;
        Cursor cursor = null;
        try {
            acquireLock();
            // Only rows with is_pull = 0 are counted, whatever the caller considers pending.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE "
                            + userIdColumn + " = ? AND "
                            + isPullColumn + " = ?",
                    new String[]{String.valueOf(userId), String.valueOf(0)});
            while (cursor.moveToNext()) {
                // The result sums the announced counts and does not count rows. For example,
                // unpulled rows with counts 3 and 2 plus a pulled row with 4 give 5. With no rows
                // or an early error the result is 0.
                newDataCount = newDataCount + cursor.getInt(cursor.getColumnIndex(notiDataCountColumn));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return newDataCount;
    }

    /**
     * 删除某一用户所有相关信息.<br>
     *
     * @param userId 用户id
     */
    public void delAllNewDataInfo(int userId) {
        try {
            acquireLock();

            database.delete(tableName, userIdColumn + " = " + userId, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * 根据数据通知的开始时间、结束时间、用户id删除新的数据通知信息.<br>
     *
     * @param userId  用户id
     * @param beginDt 数据通知开始时间
     * @param endDt   数据通知结束时间
     */
    public void delNewDataInfo(int userId, long beginDt, long endDt) {
        try {
            acquireLock();

            // Deletes every row whose span lies inside [beginDt, endDt], inclusive, not only an
            // exact match. With beginDt 100 and endDt 200, a row spanning 120-180 is deleted and
            // one spanning 90-150 stays.
            database.delete(tableName, userIdColumn + " = " + userId +
                    " AND " + beginDateColumn + " >= " + beginDt +
                    " AND " + endDateColumn + " <= " + endDt, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * 根据数据通知的开始时间、结束时间、用户id更新新的数据拉取状态.<br>
     *
     * @param userId  用户id
     * @param beginDt 数据通知开始时间
     * @param endDt   数据通知结束时间
     * @param isPull  拉取状态
     */
    public void updateNewDataPullState(int userId, long beginDt, long endDt, int isPull) {
        try {
            acquireLock();

            ContentValues values = new ContentValues();
            values.put(isPullColumn, isPull);
            // Uses the same containment rule as delNewDataInfo, so every notification inside the
            // range gets the new is_pull value.
            database.update(tableName, values, userIdColumn + " = " + userId +
                    " AND " + beginDateColumn + " >= " + beginDt +
                    " AND " + endDateColumn + " <= " + endDt, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    public boolean isNewDataInfoExist(int userId, long beginDt, long endDt) {
        boolean isNewDataInfoExist = false;
        Cursor cursor = null;
        try {
            acquireLock();
            // All three values must match exactly and is_pull is ignored. A row spanning 100-200
            // is not found by a query for 120-180.
            cursor = database.query(tableName, null, userIdColumn + " = ? AND "
                            + beginDateColumn + " = ? AND "
                            + endDateColumn + " = ?",
                    new String[]{String.valueOf(userId), String.valueOf(beginDt), String.valueOf(endDt)}, null, null, null);
            if (cursor.getCount() > 0)
                isNewDataInfoExist = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return isNewDataInfoExist;
    }

    /**
     * 将包含dateTime的数据通知的数据条数减一，条数为1时删除该通知.<br>
     */
    public boolean updateNewDataCount(int userId, long dateTime) {
        boolean isUpdateSuccess = false;
        Cursor cursor = null;
        try {
            acquireLock();

            // Selects every row of the user whose span covers dateTime, ends included. A dateTime
            // of 150 matches a row spanning 100-200 and one spanning 150-150.
            cursor = database.query(tableName, null, userIdColumn + " = ? AND "
                            + beginDateColumn + " <= ? AND "
                            + endDateColumn + " >= ?",
                    new String[]{String.valueOf(userId), String.valueOf(dateTime), String.valueOf(dateTime)}, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int notiDataCount = cursor.getInt(cursor.getColumnIndex(notiDataCountColumn));
                    String seqId = String.valueOf(cursor.getLong(cursor.getColumnIndex(seqIdColumn)));
                    // A count of 1 deletes the row, a larger count is lowered by one, and a count
                    // of 0 or below leaves the row and the result unchanged. The flag reflects the
                    // last row that was changed. For example, counts 3 and 0 give true, with the
                    // first row now at 2.
                    if (notiDataCount == 1) {
                        // The delete and the update below apply only to the row being read,
                        // matched by its seqid.
                        int delCount = database.delete(tableName, seqIdColumn + " = ?",
                                new String[]{seqId});
                        if (delCount > 0)
                            isUpdateSuccess = true;
                        else
                            isUpdateSuccess = false;
                    } else if (notiDataCount > 1) {
                        ContentValues values = new ContentValues();
                        values.put(notiDataCountColumn, notiDataCount - 1);
                        int updateCount = database.update(tableName, values, seqIdColumn + " = ?",
                                new String[]{seqId});
                        if (updateCount > 0)
                            isUpdateSuccess = true;
                        else
                            isUpdateSuccess = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Logs the outcome under the "devuser" tag.
        Loger.log("devuser", "3--->" + isUpdateSuccess);
        // Returns false when no row covers dateTime or when an exception was caught before any
        // change succeeded.
        return isUpdateSuccess;
    }
}
