/*
 * Keeps process-wide app and login state flags in static fields, read and written through plain
 * static getters and setters. The values live only as long as the process and are not saved
 * anywhere. The server's minimum version is not stored here but read from the login manager each
 * time.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.manager.account.PesLoginManager;

@Deprecated
public class MemoryDataManager {

    /**
     * 重启标记
     */
    private static boolean appStarted = false;
    /**
     * 版本更新提示框是否正在显示
     */
    @Deprecated
    private static boolean showingUpdateDialog = false;

    @Deprecated
    public static boolean isAppStarted() {
        return appStarted;
    }

    @Deprecated
    public static void setAppStarted(boolean appStarted) {
        MemoryDataManager.appStarted = appStarted;
    }

    /**
     * 获取服务器限制最小版本号
     */
    @Deprecated
    public static int getServerLimitVersion() {
        // Reads through PesLoginManager's current user info on every call, so the result follows
        // whatever that login state holds at the moment.
        return PesLoginManager.getInstance().getPesUserInfo().getVersionLimit();
    }

    @Deprecated
    public static boolean isShowingUpdateDialog() {
        return showingUpdateDialog;
    }

    @Deprecated
    public static void setShowingUpdateDialog(boolean showingUpdateDialog) {
        MemoryDataManager.showingUpdateDialog = showingUpdateDialog;
    }

    /**
     * 在线状态：0 离线，1 在线，2 被禁用，4 在别处登录（TabMainUI、NetStateReceiver、登录流程读写）
     */
    private static byte onlineState = 0;
    /** 是否需要重新登录 */
    private static boolean needRelogin = false;
    /** 新版本提示方式（登录结果给出） */
    private static byte newVersionPromptMode = 0;
    /** 是否正在登录 */
    private static boolean beingLogin = false;

    @Deprecated
    public static byte getOnlineState() {
        return onlineState;
    }

    @Deprecated
    public static void setOnlineState(byte onlineState) {
        // Stores any byte without checking it against the codes listed on the field.
        MemoryDataManager.onlineState = onlineState;
    }


    @Deprecated
    public static void setNeedRelogin(boolean needRelogin) {
        MemoryDataManager.needRelogin = needRelogin;
    }


    @Deprecated
    public static void setNewVersionPromptMode(byte newVersionPromptMode) {
        MemoryDataManager.newVersionPromptMode = newVersionPromptMode;
    }

    @Deprecated
    public static boolean isBeingLogin() {
        return beingLogin;
    }

    @Deprecated
    public static void setBeingLogin(boolean beingLogin) {
        MemoryDataManager.beingLogin = beingLogin;
    }
}
