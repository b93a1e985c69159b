package cn.velmeria.health.manager.account;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.handler.HHandlerProxy;

/**
 * 游客模式：未登录的用户以游客身份继续使用。用户自己登录时先停止游客登录，登录结束后
 * 重新允许；登录失败时重新检查游客状态。
 */
public class GuestModuleManager extends BaseManager {
    private boolean loginEnable = true;
    private boolean guest = false;

    @Override
    public void onManagerCreate(HApplication application) {
    }

    public boolean isLoginEnable() {
        return loginEnable;
    }

    public void setLoginEnable(boolean enable) {
        this.loginEnable = enable;
    }

    /**
     * 是否正以游客身份使用
     */
    public boolean isGuest() {
        return guest;
    }

    /**
     * 停止游客登录，之后由用户的帐号登录。回调在主线程上执行。
     */
    public void stopLogin(final OnResultListener<Void> callback) {
        loginEnable = false;
        guest = false;
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(0, null);
            }
        });
    }

    /**
     * 允许游客登录且没有用户登录时，以游客身份继续
     */
    public void checkGuestLoginState() {
        guest = loginEnable && HApplication.getInstance().getManager(PesUserManager.class).isNeedLogin();
    }
}
