/*
 * Saves a user's collected knowledge items in t_user_knowledge_collection, one row per item,
 * holding the item as JSON text beside its id and the user id used for lookups. Items go in as
 * JSONObject text built by JsonHelper and come out by parsing that text back into
 * KnowledgeItemInfo, so only what survives that round trip is returned. The read methods hold the
 * instance's one-permit semaphore and return null or a partial list when parsing fails.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.util.common.DatabaseUtil;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class DBKnowledgeCollection {

	public static final String TABLE_NAME = "t_user_knowledge_collection";
	public static final String TABLE_CONTENT_ID = "content_id";
	public static final String TABLE_CONTENT = "content";
	public static final String TABLE_UID = "user_id";
	
	private SQLiteDatabase database;
	private Semaphore lock = new Semaphore(1);
	
	public DBKnowledgeCollection(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * Declares content_id and user_id as integer columns and content as text.
	 */
	public static void createTable(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put(TABLE_CONTENT_ID, "integer");
		values.put(TABLE_CONTENT, "text");
		values.put(TABLE_UID, "integer");
		DatabaseUtil.createTable(database, TABLE_NAME, values, "");
	}
	
	/**
	 * Stores the whole item as JSON and repeats its id in content_id for lookups; there is no
	 * duplicate check, so inserting the same item twice makes two rows, and one deleteKnowledge
	 * call removes both.
	 */
	public void insertKnowledge(KnowledgeItemInfo info, int uid) {
		try {
			ContentValues values = new ContentValues();
			values.put(TABLE_CONTENT_ID, info.getId());
			values.put(TABLE_CONTENT, JsonHelper.toJSONObject(info).toString());
			values.put(TABLE_UID, uid);
			database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteKnowledge(int id, int uid) {
		try {
			// Both ids are bound as string arguments, e.g. uid 3 and id 42 become "3" and "42".
			database.delete(TABLE_NAME, TABLE_UID + " = ? and " + TABLE_CONTENT_ID + " = ?", new String[]{"" + uid, "" + id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean acquireLock() {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			lock.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		return true;
	}
	
	private void releaseLock() {
		lock.release();
	}
	
	public KnowledgeItemInfo getKnowledgeCollectionByContentId(int id, int uid) {
		Cursor cursor = null;
		KnowledgeItemInfo info = null;
		try {
			acquireLock();
			cursor = database.rawQuery("select * from " + TABLE_NAME + " where " + TABLE_UID + " = ? and " + TABLE_CONTENT_ID + " = ?",
					new String[]{ "" + uid, "" + id});
			// If more than one row matches, the last row parsed wins; with no rows, or a JSON
			// error on the first row, null is returned because the exception is caught below.
			while (cursor.moveToNext()) {
				String jsonStr = cursor.getString(cursor.getColumnIndex(TABLE_CONTENT));
				info = (KnowledgeItemInfo) JsonHelper.toObject(new JSONObject(jsonStr), KnowledgeItemInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseLock();
		}
		return info;
	}
	
	/**
	 * Parses each of the user's rows in query order; one row with bad JSON ends the loop, and only
	 * the items parsed before it are returned.
	 */
	public List<KnowledgeItemInfo> getAllKnowledgeCollection(int uid) {
		List<KnowledgeItemInfo> infos = new ArrayList<KnowledgeItemInfo>();
		Cursor cursor = null;
		try {
			acquireLock();
			cursor = database.rawQuery("select * from " + TABLE_NAME + " where " + TABLE_UID + " = ? ",
					new String[]{ "" + uid });
			while (cursor.moveToNext()) {
				String jsonStr = cursor.getString(cursor.getColumnIndex(TABLE_CONTENT));
				KnowledgeItemInfo info = (KnowledgeItemInfo) JsonHelper.toObject(new JSONObject(jsonStr), KnowledgeItemInfo.class);
				infos.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseLock();
		}
		return infos;
	}
}
