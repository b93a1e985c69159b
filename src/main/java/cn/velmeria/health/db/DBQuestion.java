/*
 * Stores and reads per-user question records in one SQLite table, with each QuestionInfo property
 * in its own column. A static method builds the table through DatabaseUtil with an autoincrement
 * seqid key. An instance then wraps a database the caller has already opened. Each of the five
 * public instance methods takes a one-permit semaphore and gives it back in finally, so calls on
 * the same instance run one at a time. Exceptions are printed and swallowed: writes just return,
 * and reads return what they had built so far, which may be an empty list or null.
 */
package cn.velmeria.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.util.common.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * 提问记录数据表，用于保存用户的提问信息
 */
public class DBQuestion {
	/**
	 * Handle supplied by the constructor; this class never opens or closes it, so the caller owns
	 * its lifetime.
	 */
	private SQLiteDatabase database;
	private final static String tableName = "t_ask_question_info";
	/**
	 * seqid is filled in by SQLite on insert and is never written or read by the methods here, so
	 * a QuestionInfo built by this class carries no row key.
	 */
	private final static String seqIdColumn = "seqid";		//唯一id

	/**
	 * Each remaining constant names one column; createQuestionTable, both insert methods and all
	 * three readers list the same set, so adding a field means changing all of them together.
	 */
	private final static String userIdColumn = "user_id";
	private final static String tidColumn = "q_tid";
	private final static String statusColumn = "q_status";
	private final static String ageWhenAskColumn = "q_age_when_ask";
	private final static String genderWhenAskColumn = "q_gender_when_ask";
	private final static String istreatColumn = "q_istreat";
	private final static String descColumn = "q_desc";
	private final static String dateColumn = "q_date";
	private final static String replyCountColumn = "q_reply_count";
	private final static String treatResultColumn = "q_treat_result";
	private final static String continueTimeColumn = "q_continue_time";
	private final static String isVipAskColumn = "q_is_vipask";
	private final static String askTypeColumn = "q_ask_type";
	private final static String imgCountColumn = "q_imgcount";
	private final static String imgDownloadUrlColumn = "q_img_download_url";
	private final static String isDeleteColumn = "q_is_delete";
	private final static String customExtColumn = "q_custom_ext";
	private final static String isSendToHwsColumn = "is_send_to_hws";

	/**
	 * One permit shared by every method of this instance; two DBQuestion objects over the same
	 * database do not block each other.
	 */
	private Semaphore semaphore = new Semaphore(1);

	public DBQuestion(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Static so it can run before any instance exists; it maps each column to its SQL type and
	 * passes seqid separately as the primary key clause.
	 */
	public static void createQuestionTable(SQLiteDatabase database) {

		ContentValues columns = new ContentValues();
		columns.put(userIdColumn, "integer");
		columns.put(tidColumn, "integer");
		columns.put(statusColumn, "text");
		columns.put(ageWhenAskColumn, "integer");
		columns.put(genderWhenAskColumn, "integer");
		columns.put(istreatColumn, "integer");
		columns.put(descColumn, "text");
		columns.put(dateColumn, "text");
		columns.put(replyCountColumn, "integer");
		columns.put(treatResultColumn, "text");
		columns.put(continueTimeColumn, "text");
		columns.put(isVipAskColumn, "integer");
		columns.put(askTypeColumn, "integer");
		columns.put(imgCountColumn, "integer");
		columns.put(imgDownloadUrlColumn, "text");
		columns.put(isDeleteColumn, "integer");
		columns.put(customExtColumn, "text");
		columns.put(isSendToHwsColumn, "integer");

		// What happens when the table already exists is decided by DatabaseUtil.createTable.
		DatabaseUtil.createTable(database, tableName, columns, seqIdColumn + " integer primary key autoincrement");
	}

	/**
	 * Returns true once the permit is held. An interrupt while waiting is restored once it is.
	 */
	private boolean acquire() {
		try {
			this.semaphore.acquire();
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Falls back to an uninterruptible wait so the method still returns holding the
			// permit, then sets the interrupt flag again so the caller can still see the
			// interrupt; the callers' finally blocks rely on the permit being held before they
			// release it.
			this.semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
		return true;
	}

	/**
	 * Must run once for each acquire; every public method calls it in finally, so the permit is
	 * returned even when the body throws.
	 */
	private void release() {
		this.semaphore.release();
	}

	/**
	 * Inserts one row; any exception, such as one from a null questionInfo, is printed and the
	 * method returns as if it had worked, with the permit still released.
	 */
	public void addQuestionToDb(QuestionInfo questionInfo){
		try {
			acquire();
			ContentValues values = new ContentValues();
			values.put(userIdColumn, questionInfo.getUserId());
			values.put(tidColumn, questionInfo.getTid());
			values.put(statusColumn, questionInfo.getStatus());
			values.put(ageWhenAskColumn, questionInfo.getAgeWhenAsk());
			values.put(genderWhenAskColumn, questionInfo.getGenderWhenAsk());
			values.put(istreatColumn, questionInfo.getIsTreat());
			values.put(descColumn, questionInfo.getDesc());
			values.put(dateColumn, questionInfo.getDate());
			values.put(replyCountColumn, questionInfo.getReplyCount());
			values.put(treatResultColumn, questionInfo.getTreatResult());
			values.put(continueTimeColumn, questionInfo.getContinueTime());
			values.put(isVipAskColumn, questionInfo.getIsVipAsk());
			values.put(askTypeColumn, questionInfo.getAskType());
			values.put(imgCountColumn, questionInfo.getImgCount());
			values.put(imgDownloadUrlColumn, questionInfo.getImgDownloadUrl());
			values.put(isDeleteColumn, questionInfo.getIsDelete());
			values.put(customExtColumn, questionInfo.getCustomExt());
			values.put(isSendToHwsColumn, questionInfo.getIsSendToHws());

			// The null second argument means no nullColumnHack; the row id that insert returns is
			// dropped, so callers cannot learn the new seqid.
			database.insert(tableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
		}
	}

	/**
	 * Holds the permit for the whole loop so no other call on this instance runs in the middle of
	 * the batch; rows are inserted one by one without a transaction, so if the third item throws,
	 * the first two stay stored and the rest are skipped. An empty list inserts nothing.
	 */
	public void addQuestionListToDb(ArrayList<QuestionInfo> questionList) {
		QuestionInfo questionInfo;
		try {
			acquire();
			for (int i = 0; i < questionList.size(); i++) {
				questionInfo = questionList.get(i);
				ContentValues values = new ContentValues();
				values.put(userIdColumn, questionInfo.getUserId());
				values.put(tidColumn, questionInfo.getTid());
				values.put(statusColumn, questionInfo.getStatus());
				values.put(ageWhenAskColumn, questionInfo.getAgeWhenAsk());
				values.put(genderWhenAskColumn, questionInfo.getGenderWhenAsk());
				values.put(istreatColumn, questionInfo.getIsTreat());
				values.put(descColumn, questionInfo.getDesc());
				values.put(dateColumn, questionInfo.getDate());
				values.put(replyCountColumn, questionInfo.getReplyCount());
				values.put(treatResultColumn, questionInfo.getTreatResult());
				values.put(continueTimeColumn, questionInfo.getContinueTime());
				values.put(isVipAskColumn, questionInfo.getIsVipAsk());
				values.put(askTypeColumn, questionInfo.getAskType());
				values.put(imgCountColumn, questionInfo.getImgCount());
				values.put(imgDownloadUrlColumn, questionInfo.getImgDownloadUrl());
				values.put(isDeleteColumn, questionInfo.getIsDelete());
				values.put(customExtColumn, questionInfo.getCustomExt());
				values.put(isSendToHwsColumn, questionInfo.getIsSendToHws());

				database.insert(tableName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
		}
	}

	/**
	 * 获取用户所有的提问记录
	 * @param userId 用户id
	 * @return
	 */
	public ArrayList<QuestionInfo> getQuestionsByUserId(int userId) {
		// Returns every row of the user, newest q_date first; on failure the list holds the rows
		// read before the exception, possibly none, and is never null.
		Cursor cursor = null;
		ArrayList<QuestionInfo> questionList = new ArrayList<QuestionInfo>();
		QuestionInfo questionInfo;
		try {
			acquire();
			// q_date is a text column, so DESC sorts by string comparison; that matches time order
			// only when the stored date strings compare correctly as text.
			cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE user_id = ? ORDER BY q_date DESC", new String[] {
					String.valueOf(userId)
			});

			while (cursor.moveToNext()) {
				questionInfo = new QuestionInfo();
				// userId comes from the parameter rather than the cursor; it is the same value
				// because the query filters on it.
				questionInfo.setUserId(userId);
				questionInfo.setTid(cursor.getInt(cursor.getColumnIndex(tidColumn)));
				questionInfo.setStatus(cursor.getInt(cursor.getColumnIndex(statusColumn)));
				questionInfo.setAgeWhenAsk(cursor.getInt(cursor.getColumnIndex(ageWhenAskColumn)));
				questionInfo.setGenderWhenAsk(cursor.getInt(cursor.getColumnIndex(genderWhenAskColumn)));
				questionInfo.setIsTreat(cursor.getInt(cursor.getColumnIndex(istreatColumn)));
				questionInfo.setDesc(cursor.getString(cursor.getColumnIndex(descColumn)));
				questionInfo.setDate(cursor.getString(cursor.getColumnIndex(dateColumn)));
				questionInfo.setReplyCount(cursor.getInt(cursor.getColumnIndex(replyCountColumn)));
				questionInfo.setTreatResult(cursor.getString(cursor.getColumnIndex(treatResultColumn)));
				questionInfo.setContinueTime(cursor.getString(cursor.getColumnIndex(continueTimeColumn)));
				questionInfo.setIsVipAsk(cursor.getInt(cursor.getColumnIndex(isVipAskColumn)));
				questionInfo.setAskType(cursor.getInt(cursor.getColumnIndex(askTypeColumn)));
				questionInfo.setImgCount(cursor.getInt(cursor.getColumnIndex(imgCountColumn)));
				questionInfo.setImgDownloadUrl(cursor.getString(cursor.getColumnIndex(imgDownloadUrlColumn)));
				questionInfo.setIsDelete(cursor.getInt(cursor.getColumnIndex(isDeleteColumn)));
				questionInfo.setCustomExt(cursor.getString(cursor.getColumnIndex(customExtColumn)));
				questionInfo.setIsSendToHws(cursor.getInt(cursor.getColumnIndex(isSendToHwsColumn)));
				questionList.add(questionInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The permit is released before the cursor is closed, so closing happens outside the
			// guarded section.
			release();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return questionList;
	}

	/**
	 * 从数据库中获取我的最新一条话题
	 * @param userId 用户id
	 * @return
	 */
	public QuestionInfo getMyLatestTopicFromDb(int userId){
		// Runs the same query as getQuestionsByUserId but keeps only the first row, the one with
		// the largest q_date as text; returns null when the user has no rows.
		Cursor cursor = null;
		QuestionInfo questionInfo = null;
		boolean isFound = false;
		try {
			acquire();
			cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE user_id = ? ORDER BY q_date DESC", new String[] {
					String.valueOf(userId)
			});

			// moveToNext is evaluated before the isFound check: on the second pass the cursor
			// advances, isFound is already true and the loop exits, so only the first row is
			// mapped.
			while (cursor.moveToNext() && !isFound) {
				questionInfo = new QuestionInfo();
				questionInfo.setUserId(userId);
				questionInfo.setTid(cursor.getInt(cursor.getColumnIndex(tidColumn)));
				questionInfo.setStatus(cursor.getInt(cursor.getColumnIndex(statusColumn)));
				questionInfo.setAgeWhenAsk(cursor.getInt(cursor.getColumnIndex(ageWhenAskColumn)));
				questionInfo.setGenderWhenAsk(cursor.getInt(cursor.getColumnIndex(genderWhenAskColumn)));
				questionInfo.setIsTreat(cursor.getInt(cursor.getColumnIndex(istreatColumn)));
				questionInfo.setDesc(cursor.getString(cursor.getColumnIndex(descColumn)));
				questionInfo.setDate(cursor.getString(cursor.getColumnIndex(dateColumn)));
				questionInfo.setReplyCount(cursor.getInt(cursor.getColumnIndex(replyCountColumn)));
				questionInfo.setTreatResult(cursor.getString(cursor.getColumnIndex(treatResultColumn)));
				questionInfo.setContinueTime(cursor.getString(cursor.getColumnIndex(continueTimeColumn)));
				questionInfo.setIsVipAsk(cursor.getInt(cursor.getColumnIndex(isVipAskColumn)));
				questionInfo.setAskType(cursor.getInt(cursor.getColumnIndex(askTypeColumn)));
				questionInfo.setImgCount(cursor.getInt(cursor.getColumnIndex(imgCountColumn)));
				questionInfo.setImgDownloadUrl(cursor.getString(cursor.getColumnIndex(imgDownloadUrlColumn)));
				questionInfo.setIsDelete(cursor.getInt(cursor.getColumnIndex(isDeleteColumn)));
				questionInfo.setCustomExt(cursor.getString(cursor.getColumnIndex(customExtColumn)));
				questionInfo.setIsSendToHws(cursor.getInt(cursor.getColumnIndex(isSendToHwsColumn)));

				isFound = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return questionInfo;
	}

	/**
	 * 根据提问id，获得某个用户的提问记录
	 *
	 * @param userId
	 * @param tid
	 * @return
	 */
	public QuestionInfo getQuestionInfoByTid(int userId, int tid){
		// Looks up the user's question with the given tid and returns null when no row matches.
		Cursor cursor = null;
		QuestionInfo questionInfo = null;
		try {
			acquire();
			cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE user_id = ? AND q_tid = ?",
					new String[]{
							String.valueOf(userId),
							String.valueOf(tid)
					});

			// There is no ORDER BY and no break, so if several rows share the user and tid, each
			// overwrites the previous one and the row the cursor yields last is returned.
			while (cursor.moveToNext()) {
				questionInfo = new QuestionInfo();
				questionInfo.setUserId(userId);
				questionInfo.setTid(cursor.getInt(cursor.getColumnIndex(tidColumn)));
				questionInfo.setStatus(cursor.getInt(cursor.getColumnIndex(statusColumn)));
				questionInfo.setAgeWhenAsk(cursor.getInt(cursor.getColumnIndex(ageWhenAskColumn)));
				questionInfo.setGenderWhenAsk(cursor.getInt(cursor.getColumnIndex(genderWhenAskColumn)));
				questionInfo.setIsTreat(cursor.getInt(cursor.getColumnIndex(istreatColumn)));
				questionInfo.setDesc(cursor.getString(cursor.getColumnIndex(descColumn)));
				questionInfo.setDate(cursor.getString(cursor.getColumnIndex(dateColumn)));
				questionInfo.setReplyCount(cursor.getInt(cursor.getColumnIndex(replyCountColumn)));
				questionInfo.setTreatResult(cursor.getString(cursor.getColumnIndex(treatResultColumn)));
				questionInfo.setContinueTime(cursor.getString(cursor.getColumnIndex(continueTimeColumn)));
				questionInfo.setIsVipAsk(cursor.getInt(cursor.getColumnIndex(isVipAskColumn)));
				questionInfo.setAskType(cursor.getInt(cursor.getColumnIndex(askTypeColumn)));
				questionInfo.setImgCount(cursor.getInt(cursor.getColumnIndex(imgCountColumn)));
				questionInfo.setImgDownloadUrl(cursor.getString(cursor.getColumnIndex(imgDownloadUrlColumn)));
				questionInfo.setIsDelete(cursor.getInt(cursor.getColumnIndex(isDeleteColumn)));
				questionInfo.setCustomExt(cursor.getString(cursor.getColumnIndex(customExtColumn)));
				questionInfo.setIsSendToHws(cursor.getInt(cursor.getColumnIndex(isSendToHwsColumn)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return questionInfo;
	}

}
