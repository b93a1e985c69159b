/*
 * Starts a PharmacyLoginTask with the login type, password and token; the outcome arrives through
 * the HWPCallback.
 */
package cn.velmeria.hwp.manager.land;

import cn.velmeria.hwp.util.HWPCallback;

public class HWPPharmacyManger {
    public static void login(String token, int loginType, String pwd, HWPCallback callback) {
        new PharmacyLoginTask(loginType, pwd, callback, token).execute();
    }
}
