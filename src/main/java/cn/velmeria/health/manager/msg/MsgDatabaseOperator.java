/*
 * Keeps messages and sessions in one SQLite file with two tables, each row tagged with the
 * signed-in user's id so several accounts share the file. Messages are read back in send-time
 * order, and sessions newest first. The message manager inserts a row before a send (state
 * sending, msg id 0) and, once the send is answered, updates that row by its local id. It also
 * asks the service only for messages after the highest stored msg id. Every call runs on the
 * caller's thread.
 */
package cn.velmeria.health.manager.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velmeria.health.manager.msg.list.MsgSessionInfo;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The local message store: each user's messages and sessions, per inquiry, in their own database.
 */
public class MsgDatabaseOperator extends SQLiteOpenHelper {
    private static final String MSG = "msg";
    private static final String SESSION = "msg_session";

    /**
     * onCreate builds the tables only when msg.db is first created; any later schema change would
     * come through onUpgrade, which does nothing now.
     */
    MsgDatabaseOperator(Context context) {
        super(context, "msg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // local_id is each row's identity; msg_id stays 0 on rows not yet sent, so several rows
        // can share it.
        db.execSQL("CREATE TABLE " + MSG + " (local_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                + " msg_id INTEGER, inquiry_id INTEGER, sender_id INTEGER, msg_type INTEGER, content TEXT,"
                + " send_dt INTEGER, send_state INTEGER)");
        // The key (user_id, inquiry_id) allows one session row per user and inquiry, which the
        // replace in saveSession relies on.
        db.execSQL("CREATE TABLE " + SESSION + " (user_id INTEGER, inquiry_id INTEGER, inquiry_state INTEGER,"
                + " doc_name TEXT, last_msg TEXT, last_dt INTEGER, unread INTEGER, PRIMARY KEY (user_id, inquiry_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The inquiry's first message of the type (for example 102, the end), or code 1 and null. */
    public void getMsgByInquiryIdAndType(String inquiryId, int type, OnResultListener<MsgInfo> listener) {
        // Matches by inquiry and type alone; rows come oldest first, so get(0) is the earliest
        // match.
        List<MsgInfo> list = query("inquiry_id = ? AND msg_type = ?", new String[]{inquiryId, String.valueOf(type)});
        listener.onResult(list.isEmpty() ? 1 : 0, list.isEmpty() ? null : list.get(0));
    }

    List<MsgInfo> getMsgList(int uid, long inquiryId) {
        return query("user_id = ? AND inquiry_id = ?", new String[]{String.valueOf(uid), String.valueOf(inquiryId)});
    }

    MsgInfo getMsgByServerId(int uid, long msgId) {
        List<MsgInfo> list = query("user_id = ? AND msg_id = ?", new String[]{String.valueOf(uid), String.valueOf(msgId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The user's row that still sends the same message (its msg id 0 until the send is answered), or null. */
    MsgInfo getSendingMsg(int uid, MsgInfo info) {
        // Finds the local copy of a message whose server echo arrives before its send is answered,
        // matched by sender, exact content and the sending state. The fetch then skips the echo
        // instead of storing it twice.
        List<MsgInfo> list = query("user_id = ? AND inquiry_id = ? AND sender_id = ? AND content = ? AND send_state = ?",
                new String[]{String.valueOf(uid), String.valueOf(info.getInquiryId()), String.valueOf(info.getSenderId()),
                        info.getContent(), String.valueOf(MsgInfo.STATE_SENDING)});
        return list.isEmpty() ? null : list.get(0);
    }

    long getLastServerMsgId(int uid, long inquiryId) {
        // MAX over no rows gives NULL, which getLong reads as 0, so an empty inquiry is fetched
        // from 0. Unsent rows hold 0 and never raise it: ids 0, 15 and 22 give 22.
        Cursor c = getReadableDatabase().rawQuery("SELECT MAX(msg_id) FROM " + MSG + " WHERE user_id = ? AND inquiry_id = ?",
                new String[]{String.valueOf(uid), String.valueOf(inquiryId)});
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Stores a new message and sets its local id. */
    void insertMsg(int uid, MsgInfo info) {
        ContentValues values = msgValues(info);
        values.put("user_id", uid);
        // insert returns the new row id, or -1 on failure; updateMsg later finds the row only
        // through this local id.
        info.setLocalId(getWritableDatabase().insert(MSG, null, values));
    }

    void updateMsg(MsgInfo info) {
        // msgValues carries no user_id, so an update keeps the row's owner and rewrites every
        // other column from info.
        getWritableDatabase().update(MSG, msgValues(info), "local_id = ?", new String[]{String.valueOf(info.getLocalId())});
    }

    private static ContentValues msgValues(MsgInfo info) {
        ContentValues values = new ContentValues();
        values.put("msg_id", info.getMsgId());
        values.put("inquiry_id", info.getInquiryId());
        values.put("sender_id", info.getSenderId());
        values.put("msg_type", info.getMsgType());
        values.put("content", info.getContent());
        values.put("send_dt", info.getSendTime());
        values.put("send_state", info.getSendState());
        return values;
    }

    private List<MsgInfo> query(String selection, String[] args) {
        List<MsgInfo> list = new ArrayList<>();
        // Send times are in seconds, so local_id breaks ties: two messages sent within the same
        // second keep their insert order.
        Cursor c = getReadableDatabase().query(MSG, null, selection, args, null, null, "send_dt, local_id");
        try {
            while (c.moveToNext()) {
                MsgInfo info = new MsgInfo();
                info.setLocalId(c.getLong(c.getColumnIndexOrThrow("local_id")));
                info.setMsgId(c.getLong(c.getColumnIndexOrThrow("msg_id")));
                info.setInquiryId(c.getLong(c.getColumnIndexOrThrow("inquiry_id")));
                info.setSenderId(c.getInt(c.getColumnIndexOrThrow("sender_id")));
                info.setMsgType(c.getInt(c.getColumnIndexOrThrow("msg_type")));
                info.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                info.setSendTime(c.getLong(c.getColumnIndexOrThrow("send_dt")));
                info.setSendState(c.getInt(c.getColumnIndexOrThrow("send_state")));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    void deleteInquiry(int uid, long inquiryId) {
        String[] args = {String.valueOf(uid), String.valueOf(inquiryId)};
        // The two deletes run separately, each on its own table.
        getWritableDatabase().delete(MSG, "user_id = ? AND inquiry_id = ?", args);
        getWritableDatabase().delete(SESSION, "user_id = ? AND inquiry_id = ?", args);
    }

    public MsgSessionInfo getSession(int uid, long inquiryId) {
        List<MsgSessionInfo> list = querySessions("user_id = ? AND inquiry_id = ?",
                new String[]{String.valueOf(uid), String.valueOf(inquiryId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<MsgSessionInfo> getSessions(int uid) {
        return querySessions("user_id = ?", new String[]{String.valueOf(uid)});
    }

    /** Adds or replaces the session; true when it is new. */
    public boolean saveSession(int uid, MsgSessionInfo info) {
        // Checked before writing because the replace below gives no way to tell an insert from a
        // replacement.
        boolean isNew = getSession(uid, info.getInquiryId()) == null;
        ContentValues values = new ContentValues();
        values.put("user_id", uid);
        values.put("inquiry_id", info.getInquiryId());
        values.put("inquiry_state", info.getInquiryState());
        values.put("doc_name", info.getDocName());
        values.put("last_msg", info.getLastMsg());
        values.put("last_dt", info.getLastTime());
        values.put("unread", info.getUnreadCount());
        // CONFLICT_REPLACE removes the old row and writes a whole new one, so every column takes
        // the value from info.
        getWritableDatabase().insertWithOnConflict(SESSION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return isNew;
    }

    private List<MsgSessionInfo> querySessions(String selection, String[] args) {
        List<MsgSessionInfo> list = new ArrayList<>();
        // Newest activity first, by last_dt.
        Cursor c = getReadableDatabase().query(SESSION, null, selection, args, null, null, "last_dt DESC");
        try {
            while (c.moveToNext()) {
                // The session object gets no user id; the caller already knows whose sessions it
                // asked for.
                MsgSessionInfo info = new MsgSessionInfo();
                info.setInquiryId(c.getLong(c.getColumnIndexOrThrow("inquiry_id")));
                info.setInquiryState(c.getInt(c.getColumnIndexOrThrow("inquiry_state")));
                info.setDocName(c.getString(c.getColumnIndexOrThrow("doc_name")));
                info.setLastMsg(c.getString(c.getColumnIndexOrThrow("last_msg")));
                info.setLastTime(c.getLong(c.getColumnIndexOrThrow("last_dt")));
                info.setUnreadCount(c.getInt(c.getColumnIndexOrThrow("unread")));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
