package cn.velmeria.health.util.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Map;

/**
 * Creates the app's tables from a column map.
 */
public class DatabaseUtil {

    /**
     * Creates the table unless it exists: primaryKey (a whole column definition such as
     * "seqid integer primary key autoincrement", or "" for none) first, then each column of the
     * map (name to SQL type).
     */
    public static void createTable(SQLiteDatabase database, String tableName, ContentValues columns, String primaryKey) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName).append(" (");
        boolean first = true;
        if (!TextUtils.isEmpty(primaryKey)) {
            sql.append(primaryKey);
            first = false;
        }
        for (Map.Entry<String, Object> column : columns.valueSet()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(column.getKey()).append(' ').append(column.getValue());
            first = false;
        }
        sql.append(')');
        database.execSQL(sql.toString());
    }
}
