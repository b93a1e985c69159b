/*
 * Stores and reads supported-device records in one SQLite table keyed by device id, turning
 * SupportDevice objects into rows and rows back into SupportDevice objects. The static methods
 * create and empty the table through any database handle, while each instance wraps one open
 * database and holds a one-permit semaphore for the whole of every instance read or write.
 * Instance methods catch and print every exception, so a failure shows up as a null result, an
 * empty list or a write that did not happen, never as a thrown error. The create, insert and read
 * paths name the same twelve columns, so a column added to one path must be added to the others.
 */
package cn.velmeria.health.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBEquipment {
    private SQLiteDatabase database;
    /**
     * One permit makes the instance methods of this object run one at a time. The permit belongs
     * to this object alone: two DBEquipment objects over the same database do not exclude each
     * other, and the static methods never take it.
     */
    private Semaphore dbLock = new Semaphore(1);

    public DBEquipment (SQLiteDatabase database)
    {
        this.database = database;
    }

    public static final String TABLE_NAME = "t_user_devices";
    private static final String COLUMN_NAME_DEVICE_ID = "device_id";
    private static final String COLUMN_NAME_DEVICE_NAME = "device_name";
    private static final String COLUMN_NAME_DEVICE_DESC = "device_desc";
    private static final String COLUMN_NAME_BLUETOOTH_NAME = "bluetooth_name";
    private static final String COLUMN_NAME_BLUETOOTH_PASSWORD = "bluetooth_password";
    private static final String COLUMN_NAME_UUID = "UUID";
    private static final String COLUMN_NAME_CLIENT_VERSION = "client_version";
    private static final String COLUMN_NAME_DEVICE_ICON = "device_icon";
    private static final String COLUMN_NAME_INSERT_DT = "insert_dt";
    private static final String COLUMN_NAME_DEVICE_ISBIND = "device_isbind";
    public static final String COLUMN_NAME_DEVICE_ISOFFICIAL = "device_isofficial";
    public static final String COLUMN_NAME_BUY_REQUEST_URL = "buy_request_url";

    /**
     * Pairs each column name with its SQL type and passes the map to DatabaseUtil.createTable.
     * device_id is not in the map; its primary-key definition travels only in the last argument.
     */
    public static void createEquipmentTable(SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_DEVICE_NAME, "text");
        values.put(COLUMN_NAME_DEVICE_DESC, "text");
        values.put(COLUMN_NAME_BLUETOOTH_NAME, "text");
        values.put(COLUMN_NAME_BLUETOOTH_PASSWORD, "text");
        values.put(COLUMN_NAME_UUID, "text");
        values.put(COLUMN_NAME_CLIENT_VERSION, "text");
        values.put(COLUMN_NAME_DEVICE_ICON, "text");
        values.put(COLUMN_NAME_INSERT_DT, "text");
        values.put(COLUMN_NAME_DEVICE_ISBIND, "text");
        // device_isofficial is the only column typed integer in the map. The rest, including
        // device_isbind, are text.
        values.put(COLUMN_NAME_DEVICE_ISOFFICIAL, "integer");
        values.put(COLUMN_NAME_BUY_REQUEST_URL, "text");
        DatabaseUtil.createTable(db, TABLE_NAME, values, COLUMN_NAME_DEVICE_ID + " integer primary key");
    }

    /**
     * Needs no DBEquipment instance and takes no permit, so it neither waits for nor blocks
     * instance calls. A failure is printed and swallowed.
     */
    public static void deleteEquipmentAll(SQLiteDatabase db)
    {
        try {
            db.execSQL("DELETE FROM " + TABLE_NAME);
        } catch(Exception e) {
            e.printStackTrace();
        }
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
            // Waiting again without interruption ensures the permit is held on return, because
            // every caller releases it in a finally block. Releasing a permit that was never taken
            // would raise the count to two and let two calls run together.
            dbLock.acquireUninterruptibly();
            // Sets the interrupt flag again, because catching the exception cleared it, so code
            // further up can still see the interrupt.
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /**
     * Must run exactly once per acquireLock; each public instance method calls it from a finally
     * block.
     */
    private void releaseLock() {
            dbLock.release();
    }

    /**
     * Inserts each device in list order as its own statement, with no surrounding transaction,
     * while holding the permit once for the whole list. SQLiteDatabase.insert reports a failed
     * row, such as a device_id already present, by returning -1 rather than throwing, so that row
     * is skipped and the loop goes on. An empty list writes nothing. A null list throws inside the
     * try and is only printed.
     */
    public void addEquipmentsToDB(ArrayList<SupportDevice> devices)
    {
        try {
            this.acquireLock();
            for(int i = 0;i<devices.size();i++)
            {
                ContentValues values = new ContentValues();
                SupportDevice equipmentInfo = devices.get(i);

                // device_id comes from the device rather than being generated here, so the caller
                // decides the key. A row with an existing key is not replaced.
                values.put(COLUMN_NAME_DEVICE_ID, equipmentInfo.getDeviceId());
                values.put(COLUMN_NAME_DEVICE_NAME, equipmentInfo.getDeviceName());
                values.put(COLUMN_NAME_DEVICE_DESC, equipmentInfo.getDeviceDesc());
                values.put(COLUMN_NAME_BLUETOOTH_NAME, equipmentInfo.getBleName());
                values.put(COLUMN_NAME_BLUETOOTH_PASSWORD, equipmentInfo.getBlePwd());
                values.put(COLUMN_NAME_UUID, equipmentInfo.getUuid());
                values.put(COLUMN_NAME_CLIENT_VERSION, equipmentInfo.getClientVersion());
                values.put(COLUMN_NAME_DEVICE_ICON, equipmentInfo.getDeviceIconFileName());
                values.put(COLUMN_NAME_INSERT_DT, equipmentInfo.getInsertDt());
                values.put(COLUMN_NAME_DEVICE_ISBIND, equipmentInfo.getDeviceBindState());
                values.put(COLUMN_NAME_DEVICE_ISOFFICIAL, equipmentInfo.getIsOfficial());
                values.put(COLUMN_NAME_BUY_REQUEST_URL, equipmentInfo.getBuyUrl());
                this.database.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Single-row form of addEquipmentsToDB with the same column mapping. A duplicate device_id
     * leaves the stored row unchanged, because insert returns -1 instead of replacing it.
     */
    public void addEquipmentToDB(SupportDevice device)
    {
        try {
            this.acquireLock();

            ContentValues values = new ContentValues();

            values.put(COLUMN_NAME_DEVICE_ID, device.getDeviceId());
            values.put(COLUMN_NAME_DEVICE_NAME, device.getDeviceName());
            values.put(COLUMN_NAME_DEVICE_DESC, device.getDeviceDesc());
            values.put(COLUMN_NAME_BLUETOOTH_NAME, device.getBleName());
            values.put(COLUMN_NAME_BLUETOOTH_PASSWORD, device.getBlePwd());
            values.put(COLUMN_NAME_UUID, device.getUuid());
            values.put(COLUMN_NAME_CLIENT_VERSION, device.getClientVersion());
            values.put(COLUMN_NAME_DEVICE_ICON, device.getDeviceIconFileName());
            values.put(COLUMN_NAME_INSERT_DT, device.getInsertDt());
            values.put(COLUMN_NAME_DEVICE_ISBIND, device.getDeviceBindState());
            values.put(COLUMN_NAME_DEVICE_ISOFFICIAL, device.getIsOfficial());
            values.put(COLUMN_NAME_BUY_REQUEST_URL, device.getBuyUrl());
            this.database.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Runs the same DELETE as the static version but holds this instance's permit, so it cannot
     * overlap another call on this object.
     */
    public void deleteEquipmentAll() {
        try {
            this.acquireLock();
            this.database.execSQL("DELETE FROM " + TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the row whose device_id equals the argument as a SupportDevice, or null when no row
     * matches or the query fails. device_id is the primary key, so the loop body runs at most
     * once; on an empty cursor it does not run at all.
     */
    public SupportDevice getEquipmentInfoByServiceID(int deviceId)
    {
        Cursor cursor = null;
        SupportDevice supportDevice = null;
        try {
            this.acquireLock();
            for(cursor = this.database.query(TABLE_NAME, null, COLUMN_NAME_DEVICE_ID + "=" + deviceId, null, null, null, null);cursor.moveToNext();)
            {
                supportDevice = new SupportDevice();
                supportDevice.setDeviceId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEVICE_ID)));
                supportDevice.setDeviceName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DEVICE_NAME)));
                supportDevice.setDeviceDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DEVICE_DESC)));
                supportDevice.setBleName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BLUETOOTH_NAME)));
                supportDevice.setBlePwd(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BLUETOOTH_PASSWORD)));
                supportDevice.setUuid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UUID)));
                supportDevice.setClientVersion(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLIENT_VERSION)));
                supportDevice.setDeviceIconFileName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DEVICE_ICON)));
                supportDevice.setInsertDt(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
                supportDevice.setDeviceBindState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEVICE_ISBIND)));
                supportDevice.setIsOfficial(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEVICE_ISOFFICIAL)));
                supportDevice.setBuyUrl(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BUY_REQUEST_URL)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            this.releaseLock();
            // The null check covers a query that threw before the cursor was assigned.
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
        return supportDevice;
    }

    /**
     * Removes the row with this device_id. A missing id deletes nothing and reports no error.
     */
    public void delEquipment(int deviceId)
    {
        try {
            this.acquireLock();
            this.database.delete(TABLE_NAME, COLUMN_NAME_DEVICE_ID + "=" + deviceId, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Rewrites only device_isbind for the matching row and leaves the other columns alone. If no
     * row has this id, update changes zero rows and nothing is inserted.
     */
    public void updateEquipment(int deviceId, int isbind)
    {
        try {
            this.acquireLock();

            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_DEVICE_ISBIND, isbind);
            this.database.update(TABLE_NAME, values, COLUMN_NAME_DEVICE_ID + "=" + deviceId, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns every stored device in whatever order SQLite yields, since the query has no ORDER
     * BY. The list is never null: it is empty when the table is empty or the query fails at once.
     * On a failure partway through, it holds the rows read so far.
     */
    @SuppressLint("UseSparseArrays")
    public ArrayList<SupportDevice> loadEquipmentInfos() {
        Cursor cursor = null;
        ArrayList<SupportDevice> devices = new ArrayList<>();
        try {
            this.acquireLock();
            cursor = this.database.query(TABLE_NAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                SupportDevice supportDevice = new SupportDevice();
                supportDevice.setDeviceId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEVICE_ID)));
                supportDevice.setDeviceName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DEVICE_NAME)));
                supportDevice.setDeviceDesc(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DEVICE_DESC)));
                supportDevice.setBleName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BLUETOOTH_NAME)));
                supportDevice.setBlePwd(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BLUETOOTH_PASSWORD)));
                supportDevice.setUuid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UUID)));
                supportDevice.setClientVersion(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLIENT_VERSION)));
                supportDevice.setDeviceIconFileName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DEVICE_ICON)));
                supportDevice.setInsertDt(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INSERT_DT)));
                supportDevice.setDeviceBindState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEVICE_ISBIND)));
                supportDevice.setIsOfficial(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DEVICE_ISOFFICIAL)));
                supportDevice.setBuyUrl(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BUY_REQUEST_URL)));
                devices.add(supportDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseLock();
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
        return devices;
    }
}
