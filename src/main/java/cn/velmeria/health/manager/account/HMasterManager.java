package cn.velmeria.health.manager.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.manager.DBManager;

/**
 * The account in use in the older sign-in flow (the "master"): kept in the accounts table
 * (t_user_info) with is_use = 1, and in memory. Without a signed-in account the guest master
 * (user id 120, no auth key) is in use.
 */
public class HMasterManager {
    /** The user id of the guest account. */
    public static final int GUEST_USER_ID = 120;

    private static final String TABLE = "t_user_info";

    private static HMasterManager instance;

    private HMaster master;
    private short configState;

    private HMasterManager() {
    }

    public static synchronized HMasterManager getInstance() {
        if (instance == null) {
            instance = new HMasterManager();
        }
        return instance;
    }

    private SQLiteDatabase database() {
        return DBManager.getInstance().getHealthDBHelper().getWritableDatabase();
    }

    /** The account in use; the guest master when no account is signed in. */
    public synchronized HMaster getMasterInfo() {
        if (master == null) {
            master = DBManager.getInstance().getHealthDBHelper().getDbMaster().getCurrentUsingMaster();
            if (master == null) {
                master = newGuest();
            }
        }
        return master;
    }

    public boolean isGuest() {
        return getMasterInfo().getUserId() == GUEST_USER_ID;
    }

    private static HMaster newGuest() {
        HMaster guest = new HMaster();
        guest.setUserId(GUEST_USER_ID);
        guest.setUse(1);
        return guest;
    }

    /** Leaves the signed-in account: no account is in use any more and the guest master takes over. */
    public synchronized void changeToGuest() {
        ContentValues values = new ContentValues();
        values.put("is_use", 0);
        database().update(TABLE, values, null, null);
        master = newGuest();
        configState = 0;
    }

    /** The kept account with the given user id, or null. */
    public HMaster getMasterInfoByUserId(int userId) {
        Cursor cursor = database().query(TABLE, null, "user_id = ?", new String[]{String.valueOf(userId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            HMaster m = new HMaster();
            m.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            m.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            m.setPhoneNum(cursor.getString(cursor.getColumnIndex("phone")));
            m.setLoginAuthKey(cursor.getString(cursor.getColumnIndex("login_auth_key")));
            m.setPesIp(cursor.getInt(cursor.getColumnIndex("pes_ip")));
            m.setPesPort(cursor.getShort(cursor.getColumnIndex("pes_port")));
            m.setUse(cursor.getInt(cursor.getColumnIndex("is_use")));
            return m;
        } finally {
            cursor.close();
        }
    }

    /** Keeps a new account and makes it the one in use. */
    public void changeAndInsertMasterInfo(HMaster masterInfo) {
        changeAndUploadMasterInfo(masterInfo, false);
    }

    /** Keeps the account (updating its row when update is set, else adding one) and makes it the one in use. */
    public synchronized void changeAndUploadMasterInfo(HMaster masterInfo, boolean update) {
        SQLiteDatabase db = database();
        ContentValues notUsed = new ContentValues();
        notUsed.put("is_use", 0);
        db.update(TABLE, notUsed, null, null);

        ContentValues values = new ContentValues();
        values.put("user_id", masterInfo.getUserId());
        values.put("user_name", masterInfo.getUserName());
        values.put("phone", masterInfo.getPhoneNum());
        values.put("login_auth_key", masterInfo.getLoginAuthKey());
        values.put("pes_ip", masterInfo.getPesIp());
        values.put("pes_port", masterInfo.getPesPort());
        values.put("is_use", 1);
        values.put("last_login_dt", (int) (System.currentTimeMillis() / 1000));
        if (update) {
            db.update(TABLE, values, "user_id = ?", new String[]{String.valueOf(masterInfo.getUserId())});
        } else {
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        masterInfo.setUse(1);
        master = masterInfo;
    }

    /** The config state the last sign-in answered. */
    public void setMasterInfoConfigState(short configState) {
        this.configState = configState;
    }

    /** Bit 4 of the config state: whether the account already has a business card on the server. */
    public boolean getMasterCardState() {
        return ((configState >> 4) & 1) == 1;
    }
}
