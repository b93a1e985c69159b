package cn.velmeria.health.manager;

import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * Flags live in static fields only, so they reset to false whenever the process restarts.
 */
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
        // Reads the limit from the current login user info on every call, with nothing cached
        // here.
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
}
