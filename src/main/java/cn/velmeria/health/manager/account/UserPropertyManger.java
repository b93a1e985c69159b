package cn.velmeria.health.manager.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.manager.HWPAvatarManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users' business cards (name, gender, birthday, blood type, avatar token): kept in the local
 * database, fetched from and saved to the PES server, and the password change. Results reach the
 * callbacks on the main thread; 0 is success.
 */
public class UserPropertyManger extends BaseManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static UserPropertyManger instance;

    /** The one instance; HApplication.getManager hands out this same one. */
    public static synchronized UserPropertyManger getInstance() {
        if (instance == null) {
            instance = new UserPropertyManger();
        }
        return instance;
    }

    @Override
    public void onManagerCreate(HApplication application) {
    }

    /** Drops what was kept for the previous user; cards are read from the database again. */
    public void reInit() {
        UserPropertyModifyRecordManger.getInstance().clearModifyRecord();
    }

    /** The card of the user as the database keeps it, or null. */
    public BusinessCard getBusinessCardFromLocal(int userId) {
        return DBManager.getInstance().getHealthDBHelper().getDbBusinessCard().getBusinessCardByUserId(userId);
    }

    /** Keeps the card in the database, replacing the one kept for the same user. */
    public void saveBusinessCard(BusinessCard businessCard) {
        DBManager.getInstance().getHealthDBHelper().getDbBusinessCard().delBusinessCard(businessCard.getUserId());
        DBManager.getInstance().getHealthDBHelper().getDbBusinessCard().addBusinessCardToDB(businessCard);
    }

    /**
     * The user's card: from the database when one is kept and no download is forced, else from
     * the server. With saveToLocal a downloaded card is kept in the database.
     */
    public void getBusinessCard(int userId, boolean forceDownload, boolean saveToLocal, OnGetBusinessCardCallBack callBack) {
        getBusinessCard(PesLoginManager.getInstance(), userId, forceDownload, saveToLocal, callBack);
    }

    /** As the session's user; with no session (null), as the older sign-in's user that HWPMaster holds. */
    void getBusinessCard(PesLoginManager session, final int userId, boolean forceDownload, final boolean saveToLocal, final OnGetBusinessCardCallBack callBack) {
        BusinessCard local = getBusinessCardFromLocal(userId);
        if (local != null && !forceDownload) {
            callBack.onGetBusinessCardStateChanged(0, local);
            return;
        }
        new PesRequest(session, "getBusinessCard", "onGetBusinessCard") {
            @Override
            void putParams(JSONObject json) throws JSONException {
                json.put("target_id", userId);
            }

            @Override
            void onReply(int result, JSONObject reply) {
                if (reply == null) {
                    callBack.onTimeout(userId);
                    return;
                }
                BusinessCard card = null;
                if (result == 0) {
                    card = parseCard(reply);
                    if (saveToLocal) {
                        saveBusinessCard(card);
                    }
                }
                callBack.onGetBusinessCardStateChanged(result, card);
            }
        }.doRequest();
    }

    static BusinessCard parseCard(JSONObject json) {
        BusinessCard card = new BusinessCard();
        card.setUserId(json.optInt("user_id"));
        card.setName(json.optString("name"));
        card.setGender((byte) json.optInt("gender"));
        card.setBirthday(json.optInt("birthday"));
        card.setBloodType(json.optInt("blood_type"));
        card.setAvatarToken(json.optInt("avatar_token"));
        card.setPropertyToken(json.optInt("property_token"));
        return card;
    }

    /**
     * Saves the changed properties of the signed-in user ("name", "gender", "birthday",
     * "bloodType", "avatarState", "height", "weight"): an avatar bitmap is uploaded first, then the
     * properties go to the server, and on success the local card takes them over. The change is
     * recorded until the server has it, so it is not lost when the request fails.
     */
    public void saveUserProperty(final Context context, final Map<String, Object> properties, final Bitmap avatar, final int gender, final OnSaveUserPropertiesCallback callback) {
        final int uid = PesLoginManager.getInstance().getUid();
        UserPropertyModifyRecordManger.getInstance().addModifyRecord(UserPropertyModifyRecordManger.MODIFYTYPE_ALL,
                new JSONObject(properties).toString());
        if (avatar == null) {
            sendProperties(uid, properties, callback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                try {
                    File file = new File(context.getCacheDir(), "avatar_upload_" + uid + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    code = HWPAvatarManager.uploadAvatar(HttpUrlConfig.getBlogUploadUrl(), file.getAbsolutePath(), 0, 1, 0, gender);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int uploadCode = code;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadCode != 0) {
                            callback.onSaveUserPropertiesStateChanged(uploadCode);
                        } else {
                            sendProperties(uid, properties, callback);
                        }
                    }
                });
            }
        }).start();
    }

    private void sendProperties(final int uid, final Map<String, Object> properties, final OnSaveUserPropertiesCallback callback) {
        new PesRequest(PesLoginManager.getInstance(), "saveBusinessCard", "onSaveBusinessCard") {
            @Override
            void putParams(JSONObject json) throws JSONException {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }

            @Override
            void onReply(int result, JSONObject reply) {
                if (result == 0) {
                    UserPropertyModifyRecordManger.getInstance().clearModifyRecord();
                    BusinessCard card = parseCard(reply);
                    card.setUserId(uid);
                    saveBusinessCard(card);
                }
                if (callback != null) {
                    callback.onSaveUserPropertiesStateChanged(result);
                }
            }
        }.doRequest();
    }

    /** Changes the password when the old one is not asked for: the kept password stands for it. */
    public void modifyPwd(String verifyCode, byte gender, String newPwd, OnModifyPwdCallback callback) {
        modifyPwd(verifyCode, gender, PesLoginManager.getInstance().getPesUserInfo().getPwd(), newPwd, callback);
    }

    /**
     * Changes the password. The callback gets 0 on success, -2 when the old password is wrong,
     * else the server's or -1 for a failed request. On success the new password is kept.
     */
    public void modifyPwd(final String verifyCode, final byte gender, final String oldPwd, final String newPwd, final OnModifyPwdCallback callback) {
        final String oldDigest = digest(oldPwd);
        final String newDigest = digest(newPwd);
        new HWPRequestTask() {
            @Override
            public int getOptType() {
                return 1009;
            }

            @Override
            public void onError() {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onModifyPwdStateChanged(-1);
                    }
                });
            }

            @Override
            public void onFinish(final JSONObject jsonRoot) throws JSONException {
                final int code = jsonRoot.getInt("code");
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            PesLoginManager manager = PesLoginManager.getInstance();
                            PesUserInfo info = manager.userInfo;
                            info.setPwd(newDigest);
                            manager.saveNewUserInfo(info);
                        }
                        callback.onModifyPwdStateChanged(code);
                    }
                });
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public String getTaskId() {
                return "";
            }

            @Override
            public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
                json.put("old_pwd", oldDigest);
                json.put("new_pwd", newDigest);
                json.put("verify_code", verifyCode);
                json.put("gender", gender);
                return json;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }
        }.execute();
    }

    /** A password as the server keeps it: its MD5 digest (a digest stays as it is). */
    private static String digest(String pwd) {
        if (pwd.matches("[0-9a-f]{32}")) {
            return pwd;
        }
        return HWPAvatarManager.MD5(pwd);
    }

    public interface OnSaveUserPropertiesCallback {
        void onSaveUserPropertiesStateChanged(int state);
    }

    public interface OnModifyPwdCallback {
        void onModifyPwdStateChanged(int state);
    }

    public interface OnGetBusinessCardCallBack {
        void onTimeout(int userId);

        void onGetBusinessCardStateChanged(int code, BusinessCard businessCard);
    }
}
