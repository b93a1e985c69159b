/*
 * Caches a list of symptom entries in a local table, each with an id, index letter, two names,
 * insert time and divider flag, and reads the whole list back or wipes it. Methods share a
 * one-permit semaphore taken inside try and released in finally, and errors are printed and
 * swallowed. Writes only add rows, so calling addSymptomInfos twice without delSymptomInfos
 * between keeps both copies.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.SymptomInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBSymptomConfig {
    private static final String TABLE_NAME = "t_symptom_config";
    private static final String COLUMN_NAME_SEQID = "seqid";

    private static final String COLUMN_NAME_SYMPTOM_ID = "symptom_id";
    private static final String COLUMN_NAME_INDEX_LETTER = "index_letter";
    private static final String COLUMN_NAME_NET_SYMPTOM_NAME = "net_symptom_name";
    private static final String COLUMN_NAME_APP_SYMPTOM_NAME = "app_symptom_name";
    private static final String COLUMN_NAME_INSERT_DT = "insert_dt";
    private static final String COLUMN_NAME_IS_DIVIDER = "is_divider";

    private SQLiteDatabase database;
    private Semaphore semaphore = new Semaphore(1);

    public DBSymptomConfig(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Static and lock-free; insert_dt is declared bigint and is_divider smallint, and these type
     * strings go to DatabaseUtil.createTable with the seqid key.
     */
    public static void createSymptomConfigTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_SYMPTOM_ID, "integer");
        values.put(COLUMN_NAME_INDEX_LETTER, "text");
        values.put(COLUMN_NAME_NET_SYMPTOM_NAME, "text");
        values.put(COLUMN_NAME_APP_SYMPTOM_NAME, "text");
        values.put(COLUMN_NAME_INSERT_DT, "bigint");
        values.put(COLUMN_NAME_IS_DIVIDER, "smallint");

        DatabaseUtil.createTable(db, TABLE_NAME, values, COLUMN_NAME_SEQID + " integer primary key autoincrement");
    }

    /**
     * Always ends holding the permit, re-setting the interrupt flag if the wait was interrupted,
     * and returns true.
     */
    private boolean acquireLock() {
        try {
            semaphore.acquire();
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }

        return true;
    }

    private void releaseLock() {
        semaphore.release();
    }

    /**
     * Entries are inserted one by one in list order without a transaction, so an exception keeps
     * the rows written before it.
     */
    public void addSymptomInfos(ArrayList<SymptomInfo> symptomInfos) {
        try {
            acquireLock();
            for (int i = 0; i < symptomInfos.size(); i++) {
                ContentValues values = new ContentValues();
                SymptomInfo symptomInfo = symptomInfos.get(i);
                values.put(COLUMN_NAME_SYMPTOM_ID, symptomInfo.getSymptomID());
                values.put(COLUMN_NAME_INDEX_LETTER, symptomInfo.getIndexLetter());
                values.put(COLUMN_NAME_APP_SYMPTOM_NAME, symptomInfo.getAppSymptomName());
                values.put(COLUMN_NAME_NET_SYMPTOM_NAME, symptomInfo.getNetSymptomName());
                values.put(COLUMN_NAME_INSERT_DT, symptomInfo.getInsertDt());
                // The stored flag is inverted relative to the boolean, and getSymptomInfos applies
                // the same mapping back, so a round trip keeps the value.
                values.put(COLUMN_NAME_IS_DIVIDER, symptomInfo.isDivider() ? 0 : 1); // 0表示为分割结，1表示不为分割结

                database.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }

    /**
     * Reads every row with no order clause and rebuilds each entry; is_divider 0 becomes true and
     * any other value becomes false. An exception mid-read returns the entries built so far.
     */
    public ArrayList<SymptomInfo> getSymptomInfos() {
        ArrayList<SymptomInfo> symptomInfos = new ArrayList<SymptomInfo>();
        Cursor cursor = null;
        try {
            acquireLock();
            String sqlQuery = "SELECT * FROM " + TABLE_NAME;
            cursor = database.rawQuery(sqlQuery, null);
            while (cursor.moveToNext()) {
                SymptomInfo symptomInfo = new SymptomInfo();

                symptomInfo.setSymptomID(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SYMPTOM_ID)));
                symptomInfo.setIndexLetter(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INDEX_LETTER)));
                symptomInfo.setAppSymptomName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APP_SYMPTOM_NAME)));
                symptomInfo.setNetSymptomName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NET_SYMPTOM_NAME)));
                symptomInfo.setInsertDt(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
                symptomInfo.setDivider(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_DIVIDER)) == 0 ? true : false);

                symptomInfos.add(symptomInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return symptomInfos;
    }

    public void delSymptomInfos() {
        try {
            acquireLock();
            // A null where clause deletes every row of this table.
            database.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseLock();
        }
    }
}
