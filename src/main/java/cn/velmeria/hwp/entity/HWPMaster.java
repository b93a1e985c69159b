/*
 * Process-wide static store for the logged-in session: user id, auth key, session id, client type
 * and version, and gender. Other managers, such as HWPAvatarManager, read these values when they
 * build requests, so the defaults below are what they send until setLoginInfo runs.
 */
package cn.velmeria.hwp.entity;

public class HWPMaster {
    public static int mUserId = 0;
    public static String mAuthkey = "";
    public static String mSid = "";
    public static int mClientType = 1;
    public static int mClientVer = 0;
    /**
     * Starts at 3 and changes only through setGender.
     */
    private static int gender = 3;
    public static int getGender() {
        return gender;
    }
    public static void setGender(int gender) {
        HWPMaster.gender = gender;
    }
    /**
     * 设置登陆用户信息
     * @param userId
     * @param authKey
     * @param sid
     * @param ver
     */
    public static void setLoginInfo(int userId, String authKey, String sid, int ver) {
        mUserId = userId;
        mAuthkey = authKey;
        mSid = sid;
        // Client type is reset to 1 on every login rather than taken from an argument, and no
        // setter exists for it.
        mClientType = 1;
        mClientVer = ver;
    }

    public static int getUserId() {
        return mUserId;
    }

    public static void setUserId(int userId) {
        HWPMaster.mUserId = userId;
    }

    public static String getAuthkey() {
        return mAuthkey;
    }

    public static String getSid() {
        return mSid;
    }

    public static int getClientType() {
        return mClientType;
    }

    public static int getClientVer() {
        return mClientVer;
    }

    public static void setClientVer(int clientVer) {
        HWPMaster.mClientVer = clientVer;
    }
}
