package cn.velmeria.health.manager.health39;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.db.DBUserCollection;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;
import cn.velmeria.hwp.manager.HWPUserCollectionManager;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's collections (drugs: type 2, knowledge and news: type 4) on the server
 * (op 1018) and in the local table t_user_collection_info. Adding and deleting go to the server
 * first; the local table follows when the server says yes.
 */
public class UserCollectionManager {
    public static final int USER_COLLECTION_ACT_TYPE_ADD = 1;
    public static final int USER_COLLECTION_ACT_TYPE_DEL = 2;
    public static final int USER_COLLECTION_ACT_TYPE_GET = 3;

    /** Request mode 1: list from the server (and keep the list locally). */
    public static final int REQUEST_MODE_NET = 1;

    @HApplication.Manager
    private PesUserManager userManager;
    /** The server's answers come on a worker thread; callbacks run on the main thread. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DBUserCollection collectionTable() {
        return DBManager.getInstance().getHealthDBHelper().getDbUserCollection();
    }

    /**
     * The user's collections of a type. Request mode 1 lists them from the server and keeps that
     * list in the local table; any other mode reads the local table, and lists from the server
     * when it holds none. The callback gets 0 and the list, or -1 and null when the server failed.
     */
    public void getUserCollectionFromDB(final int requestMode, final int collectType, final GetUserCollectionCallback callback) {
        final int uid = userManager.getUid();
        if (requestMode == REQUEST_MODE_NET) {
            getUserCollectionFromNet(requestMode, collectType, uid, callback);
            return;
        }
        new HAsyncTask<ArrayList<UserCollectionInfo>>() {
            @Override
            public HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> runOnBackground(HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> taskResult) {
                taskResult.setData(collectionTable().getAllUserCollections(uid, collectType));
                return taskResult;
            }

            @Override
            public void runOnUIThread(HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> taskExecuteResult) {
                ArrayList<UserCollectionInfo> list = taskExecuteResult.getData();
                if (list.isEmpty()) {
                    getUserCollectionFromNet(requestMode, collectType, uid, callback);
                } else {
                    callback.onGetUserCollectionStateChanged(0, requestMode, collectType, uid, list);
                }
            }
        }.execute();
    }

    private void getUserCollectionFromNet(final int requestMode, final int collectType, final int uid,
                                          final GetUserCollectionCallback callback) {
        HWPUserCollectionManager.getUserCollectionList("", USER_COLLECTION_ACT_TYPE_GET, 0, collectType, new HWPCallback() {
            @Override
            public void onHWPCallback(JSONObject data) {
                if (data == null || data.optInt("code", -1) != 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onGetUserCollectionStateChanged(-1, requestMode, collectType, uid, null);
                        }
                    });
                    return;
                }
                final ArrayList<UserCollectionInfo> list = parseUserCollections(data, uid);
                new HAsyncTask<ArrayList<UserCollectionInfo>>() {
                    @Override
                    public HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> runOnBackground(HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> taskResult) {
                        DBUserCollection table = collectionTable();
                        for (UserCollectionInfo old : table.getAllUserCollections(uid, collectType)) {
                            table.deleteUserCollectOne(uid, old.getCollectId(), collectType);
                        }
                        table.addUserCollectionsToDB(list);
                        taskResult.setData(list);
                        return taskResult;
                    }

                    @Override
                    public void runOnUIThread(HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> taskExecuteResult) {
                        callback.onGetUserCollectionStateChanged(0, requestMode, collectType, uid, taskExecuteResult.getData());
                    }
                }.execute();
            }
        });
    }

    /** Collects an item on the server, then keeps it locally; the callback gets 0 on success. */
    public void addCollcet(int requestMode, final int collectId, final int collectType, final OnCollectCallback callback) {
        final int uid = userManager.getUid();
        HWPUserCollectionManager.getUserCollectionList("", USER_COLLECTION_ACT_TYPE_ADD, collectId, collectType, new HWPCallback() {
            @Override
            public void onHWPCallback(JSONObject data) {
                onChanged(data, USER_COLLECTION_ACT_TYPE_ADD, uid, collectId, collectType, callback);
            }
        });
    }

    /** Removes a collected item on the server, then locally; the callback gets 0 on success. */
    public void deleteCollect(int requestMode, final int collectId, final int collectType, final OnCollectCallback callback) {
        final int uid = userManager.getUid();
        HWPUserCollectionManager.getUserCollectionList("", USER_COLLECTION_ACT_TYPE_DEL, collectId, collectType, new HWPCallback() {
            @Override
            public void onHWPCallback(JSONObject data) {
                onChanged(data, USER_COLLECTION_ACT_TYPE_DEL, uid, collectId, collectType, callback);
            }
        });
    }

    private void onChanged(JSONObject data, final int actionType, final int uid, final int collectId, final int collectType,
                           final OnCollectCallback callback) {
        if (data == null || data.optInt("code", -1) != 0) {
            final int code = data == null ? -1 : data.optInt("code", -1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCollectStateChanged(collectType, code);
                }
            });
            return;
        }
        new HAsyncTask<Void>() {
            @Override
            public HAsyncTaskExecuteResult<Void> runOnBackground(HAsyncTaskExecuteResult<Void> taskResult) {
                DBUserCollection table = collectionTable();
                table.deleteUserCollectOne(uid, collectId, collectType);
                if (actionType == USER_COLLECTION_ACT_TYPE_ADD) {
                    UserCollectionInfo info = new UserCollectionInfo();
                    info.setUserId(uid);
                    info.setCollectId(collectId);
                    info.setCollectType(collectType);
                    info.setInsertDt(System.currentTimeMillis());
                    table.addUserCollectionToDB(info);
                }
                return taskResult;
            }

            @Override
            public void runOnUIThread(HAsyncTaskExecuteResult<Void> taskExecuteResult) {
                callback.onCollectStateChanged(collectType, 0);
            }
        }.execute();
    }

    private static ArrayList<UserCollectionInfo> parseUserCollections(JSONObject retObj, int uid) {
        ArrayList<UserCollectionInfo> returnList = new ArrayList<UserCollectionInfo>();
        JSONArray list = retObj.optJSONArray("list");
        if (list == null) {
            return returnList;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            if (obj.optInt("is_delete") != 0) {
                continue;
            }
            UserCollectionInfo info = new UserCollectionInfo();
            info.setUserId(uid);
            info.setCollectId(obj.optInt("collect_id"));
            info.setCollectType(obj.optInt("collect_type"));
            info.setInsertDt(obj.optLong("insert_dt"));
            info.setIsDelete(0);
            returnList.add(info);
        }
        return returnList;
    }

    public interface GetUserCollectionCallback {
        /** result 0 with the list, or -1 with null; then the request mode, the type and the user. */
        void onGetUserCollectionStateChanged(int result, int requestMode, int collectType, int userId,
                                             ArrayList<UserCollectionInfo> list);
    }

    public interface OnCollectCallback {
        /** result 0: done; otherwise the server's code, or -1 when it could not be reached. */
        void onCollectStateChanged(int collectType, int result);
    }
}
