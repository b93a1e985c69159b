/*
 * Passes the action, user id, user string and token to a UserInfoUpdateTask and starts it; results
 * arrive via the HWPCallback.
 */
package cn.velmeria.hwp.manager.land;

import cn.velmeria.hwp.util.HWPCallback;

public class HWPUserInfoManager {
    public static void getOrUpdateUserInfo(String token, int action, int userId, String user, HWPCallback callback) {
        new UserInfoUpdateTask(action, userId, user, callback, token).execute();
    }
}
