/*
 * Guest-mode hooks that keep no state of their own: the lifecycle, enable and check methods do
 * nothing, and stopLogin only reports success.
 */
package cn.velmeria.health.manager.account;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.handler.HHandlerProxy;

/**
 * 游客模式：未登录的用户即游客（见 PesLoginManager.isGuest），本类不另存状态。用户自己登录时
 * 先停止游客登录，登录结束后重新允许；登录失败时重新检查游客状态。
 */
public class GuestModuleManager extends BaseManager {

    @Override
    public void onManagerCreate(HApplication application) {
    }

    /**
     * 登录结束后重新允许游客登录；游客即未登录的用户，无需记录
     */
    public void setLoginEnable(boolean enable) {
    }

    /**
     * 停止游客登录，之后由用户的帐号登录。回调在主线程上执行。
     */
    public void stopLogin(final OnResultListener<Void> callback) {
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // This always reports 0 with no data, since there is no guest login to stop. The
                // callback must not be null, because it is called without a check.
                callback.onResult(0, null);
            }
        });
    }

    /**
     * 登录失败后重新检查游客状态：用户仍未登录，即仍是游客（PesLoginManager.isGuest）
     */
    public void checkGuestLoginState() {
    }
}
