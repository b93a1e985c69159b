/*
 * Sends a user's collection requests either to local loaders or to the HWPUserCollectionManager
 * network call, and turns the server's JSON reply into UserCollectionInfo entries. Add, delete and
 * fetch all use the same remote call and differ only in the action constant. Each one wraps the
 * caller's listener in a callback object that also receives this manager. Results reach callers
 * only through the three nested listener interfaces, since every public request method returns
 * void. One shared instance is built lazily by getInstances.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.hwp.manager.HWPUserCollectionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCollectionManager {

	private final String logTag = UserCollectionManager.class.getSimpleName();
	/**
	 * Collect-type codes from 1 to 4; parseUserCollections reads the same numbers back from each
	 * entry's collect_type field.
	 */
	public static final int USER_COLLECTION_COLLECT_TYPE_DOCTOR = 1;
	public static final int USER_COLLECTION_COLLECT_TYPE_DRUGS = 2;
	public static final int USER_COLLECTION_COLLECT_TYPE_ASK = 3;
	public static final int USER_COLLECTION_COLLECT_TYPE_KNOWLEDGE = 4;

	/**
	 * Action codes for the shared remote call: addCollcet passes 1, deleteCollect passes 2 and
	 * getUserCollectionFromNet passes 3.
	 */
	public static final int USER_COLLECTION_ACT_TYPE_ADD = 1;
	public static final int USER_COLLECTION_ACT_TYPE_DEL = 2;
	public static final int USER_COLLECTION_ACT_TYPE_GET = 3;
	
	/**
	 * Public, non-volatile shared instance, which reInit replaces outright.
	 */
	public static UserCollectionManager mManager;
	/**
	 * Double-checked lazy creation: the outer test skips locking once the instance exists, and the
	 * inner test stops two threads that both saw null from each building one.
	 */
	public static UserCollectionManager getInstances(){
		if(mManager == null){
			synchronized (UserCollectionManager.class) {
				if(mManager == null){
					mManager = new UserCollectionManager();
				}
			}
		}
		return mManager;
	}
	
	/**
	 * Puts a fresh manager in place for later getInstances calls; references already held by
	 * callers or by pending callback wrappers still point at the old object.
	 */
	public void reInit(){
		mManager = new UserCollectionManager();
	}
	
	/**
	 * Hands the read to an asynchronous loader and returns at once; the result arrives later
	 * through the callback.
	 */
	public void getUserCollectionFromDB(int collectType,
			GetUserCollectionCallback callback) {
		new UserCollectionDbLoader(this, collectType, callback)
				.execute();
	}
	public void getOneUserCollectionFromDb(int collectType,int collectId,OnOneCollectCallback callback){
		new OneUserCollectionDbLoader(this,collectType,collectId,callback).execute();;
	}
	/**
	 * Add and delete both pass an empty first argument and differ only in the action code and in
	 * which wrapper receives the reply.
	 */
	public void addCollcet(int collectId,int collectType,OnCollectCallback callback){
		HWPUserCollectionManager.getUserCollectionList("", USER_COLLECTION_ACT_TYPE_ADD, collectId, collectType, new AddCollectCallback(this, collectId, collectType, callback));
	}
	public void deleteCollect(int collectId,int collectType,OnCollectCallback callback){
		HWPUserCollectionManager.getUserCollectionList("", USER_COLLECTION_ACT_TYPE_DEL, collectId, collectType, new DeleteCollectCallback(this, collectId, collectType, callback));
		
	}
	/**
	 * The caller's act value fills the argument position that add and delete use for the collect
	 * id, while the action itself is fixed to GET.
	 */
	public void getUserCollectionFromNet(int act,int collectType,GetUserCollectionCallback callback) {
		HWPUserCollectionManager.getUserCollectionList("", USER_COLLECTION_ACT_TYPE_GET,
				act, collectType, new GetUserCollectionNetCallback
						(this, callback, collectType));
	}

	/**
	 * Builds one entry per element of the reply's list array and stamps each with the logged-in
	 * user's uid rather than any id from the reply. Any failure is caught, and the entries built
	 * so far are returned. With no list key, optJSONArray gives null and list.length() throws at
	 * once, so the result is empty. If the third element lacks collect_id, the first two entries
	 * are kept.
	 */
	final ArrayList<UserCollectionInfo> parseUserCollections(JSONObject retObj) {
		ArrayList<UserCollectionInfo> returnList = new ArrayList<UserCollectionInfo>();
		try {
			
			int uid = PesLoginManager.getInstance().getUid();
			JSONArray list = retObj.optJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				UserCollectionInfo info = new UserCollectionInfo();
				JSONObject obj = list.optJSONObject(i);
				info.setUserId(uid);
				info.setCollectId(obj.getInt("collect_id"));
				info.setCollectType(obj.getInt("collect_type"));
				info.setIsDelete(obj.getInt("is_delete"));
				returnList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnList;
	}

	public interface GetUserCollectionCallback{
		
		public void onGetUserCollectionStateChnaged(int ret,int act,int collectType,ArrayList<UserCollectionInfo> retLists);
	}
	
	public interface OnCollectCallback{
		public void onCollectStateChanged(int ret);
	}
	
	public interface OnOneCollectCallback{
		public void onOneCollectStateChanged(UserCollectionInfo info);
	}
}
